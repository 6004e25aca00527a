package com.norvano.ui.contract;

import android.content.Context;

/**
 * Reset password screen: the callbacks ForgetPasswordPresenter calls and the presenter's methods.
 */
public interface ForgetPasswordContract {

    interface View {
        /**
         * Receives a message on success; the code request's messages go to showCodeMsg.
         */
        void resetSuccess(String msg);

        void showCodeMsg(String msg);
    }

    interface Presenter<V> {
        void resetPwd(Context context, String telephone, String securityCode, String newPassword);

        /**
         * Asks for an SMS code for the number before resetPwd can use it.
         */
        void getCode(Context context, String telephone);
    }
}
