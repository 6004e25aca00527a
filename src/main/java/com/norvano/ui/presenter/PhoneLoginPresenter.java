/*
 * Logs in with a phone number and SMS code, and requests that code, for a PhoneLoginContract view.
 * A successful login is parsed into a LoginMessage, stored through AccountManager and only then
 * handed to the view. A failed login runs the inherited failure handling before calling the view's
 * failure callback.
 */
package com.norvano.ui.presenter;

import android.content.Context;

import com.norvano.common.base.BasePresenter;
import com.norvano.common.network.request.HttpRequestClient;
import com.norvano.common.network.result.BaseBean;
import com.norvano.manager.AccountManager;
import com.norvano.model.protocol.bean.LoginMessage;
import com.norvano.model.protocol.params.PhoneParams;
import com.norvano.model.protocol.params.SmsParams;
import com.norvano.ui.contract.PhoneLoginContract;

public class PhoneLoginPresenter extends BasePresenter<PhoneLoginContract.View> implements PhoneLoginContract.Presenter<PhoneLoginContract.View> {

    @Override
    public void login(Context context, String phone, String code) {
        HttpRequestClient.sendPostRequest("/Api/Common/phoneLogin",
                new PhoneParams(phone, code), LoginMessage.class, new HttpRequestClient.ResultHandler<LoginMessage>(context) {
                    @Override
                    public void onSuccess(LoginMessage resultObj) {
                        // Account state is written before loginSuccess runs, so the view can rely
                        // on the stored user. The static setter and the per-context instance
                        // receive the same LoginMessage. The history entry combines that message's
                        // uid, uname and pwd with the phone number the user entered.
                        AccountManager.setLoginMessage(resultObj);
                        AccountManager.getInstance(context).setUserData(resultObj);
                        AccountManager.getInstance(context).addHistoryUserData(resultObj.getUid(), resultObj.getUname(), resultObj.getPwd(),phone);
                        mView.get().loginSuccess(resultObj);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Calling super first keeps the inherited failure handling ahead of
                        // showLoginFail.
                        super.onFailure(error);
                        mView.get().showLoginFail();
                    }
                });
    }
    @Override
    public void getCode(Context context, String phone) {
        // Passes 4 as the second SmsParams argument; onResponse passes the server message to
        // showMsg.
        HttpRequestClient.sendPostRequest("/Api/Common/RequestSMS", new SmsParams(phone, 4),
                Object.class, new HttpRequestClient.ResultHandler<Object>(context) {

                    @Override
                    public void onSuccess(Object resultObj) {
                        mView.get().getCodeSuccess();
                    }
                    @Override
                    public void onResponse(BaseBean baseBean) {
                        mView.get().showMsg(baseBean.getMsg());
                    }
                });
    }
}
