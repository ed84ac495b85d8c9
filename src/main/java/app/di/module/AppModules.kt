/*
 * Declares Koin bindings: view models are built with one dependency resolved by type, while the
 * data source and repositories are shared singletons, and both modules are exported together as
 * one list.
 */
package app.di.module

import app.data.remote.FeedbackRepository
import app.data.remote.MainRepository
import app.data.remote.SplashRepository
import app.data.remote.datasource.RemoteDataSource
import app.login.data.LoginRepository
import com.rensavo.jjprbblyd.auth.AuthViewModel
import com.app.feedback.FeedbackViewModel
import com.app.feedback.MainViewModel
import com.app.feedback.SplashViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each viewModel entry gives a fresh instance tied to its Android owner's lifecycle.
 */
private val factoryModule = module {

    viewModel { FeedbackViewModel(get()) }

    viewModel { SplashViewModel(get()) }

    viewModel { MainViewModel(get()) }

    viewModel { AuthViewModel(get()) }

}

private val singleModule = module {
    // single keeps one lazily created instance, shared by every get() that asks for this type.
    single { RemoteDataSource() }
    single { FeedbackRepository(get()) }
    //启动管理
    single { SplashRepository(get()) }
    single { MainRepository(get()) }
    //登录管理
    single { LoginRepository(get()) }
}

val modules = listOf(factoryModule, singleModule)
