/*
 * A view model holding a SplashRepository; it adds no members.
 */
package com.app.feedback

import app.data.remote.SplashRepository
import com.app.feedback.base.BaseViewModel

class SplashViewModel(private val repository: SplashRepository) : BaseViewModel()
