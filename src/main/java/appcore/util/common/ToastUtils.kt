/*
 * Shows a short toast through the application context; call it from the main thread.
 */
package appcore.util.common

import android.widget.Toast
import com.rensavo.jjprbblyd.App

object ToastUtils {

    fun showToast(text: String) {
        Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show()
    }
}
