// Stand-in for the VK SDK, which is not served here with the API the app calls. The stand-in's
// sign-in never asks for a captcha, so this dialog has nothing to show.
package com.vk.sdk.dialogs;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
    public VKCaptchaDialog(VKError captchaError) {
    }

    public void show() {
    }
}
