/*
 * A view model holding a MainRepository; it adds no members.
 */
package com.app.feedback

import app.data.remote.MainRepository
import com.app.feedback.base.BaseViewModel

class MainViewModel(private val repository: MainRepository) : BaseViewModel()
