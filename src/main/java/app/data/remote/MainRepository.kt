/*
 * Has no members, and mainDatasource is declared without val, so it is not stored as a property.
 */
package app.data.remote

import app.data.remote.datasource.RemoteDataSource

class MainRepository constructor(
    mainDatasource: RemoteDataSource
) {

}
