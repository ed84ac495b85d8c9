package app.data.remote

import app.data.remote.datasource.RemoteDataSource

/**
 * Without val, splashRemoteDataSource is visible only in initializers, not in members.
 */
class SplashRepository constructor(
    splashRemoteDataSource: RemoteDataSource
) {

}
