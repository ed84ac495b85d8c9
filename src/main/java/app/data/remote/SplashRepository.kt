package app.data.remote

import app.data.remote.datasource.RemoteDataSource

/**
 * Without val, splashSJRemoteDataSource is visible only in initializers, not in members.
 */
class SplashRepository constructor(
    splashSJRemoteDataSource: RemoteDataSource
) {

}
