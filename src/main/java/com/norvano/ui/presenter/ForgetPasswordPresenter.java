/*
 * Requests a password reset and its SMS verification code for a ForgetPasswordContract view. Both
 * handlers leave onSuccess empty and do their work in onResponse instead. There they read the
 * BaseBean directly and call the view only when isResult() is true, so a false result never
 * reaches the view from this class.
 */
package com.norvano.ui.presenter;

import android.content.Context;

import com.norvano.common.base.BasePresenter;
import com.norvano.common.network.request.HttpRequestClient;
import com.norvano.common.network.result.BaseBean;
import com.norvano.model.protocol.params.ResetParams;
import com.norvano.model.protocol.params.SmsParams;
import com.norvano.ui.contract.ForgetPasswordContract;

public class ForgetPasswordPresenter extends BasePresenter<ForgetPasswordContract.View> implements ForgetPasswordContract.Presenter<ForgetPasswordContract.View> {
    @Override
    public void resetPwd(Context context,String telephone,String securityCode,String newPassword) {
        // The fourth ResetParams argument is always the fixed string "web". The view receives the
        // server's message text in resetSuccess, not a parsed payload.
        HttpRequestClient.sendPostRequest("/Api/Common/ResetPwd", new ResetParams(telephone,securityCode,newPassword,"web"), Object.class,
                new HttpRequestClient.ResultHandler<Object>(context) {

                    @Override
                    public void onSuccess(Object resultObj) {
                    }
                    @Override
                    public void onResponse(BaseBean baseBean) {
                        if (baseBean.isResult()) {
                            mView.get().resetSuccess(baseBean.getMsg());
                        }
                    }
                });
    }
    @Override
    public void getCode(Context context,String telephone) {
        // Passes 3 as the second SmsParams argument. The server message reaches the view through
        // showCodeMsg only when isResult() holds.
        HttpRequestClient.sendPostRequest("/Api/Common/RequestSMS", new SmsParams(telephone, 3),
                Object.class, new HttpRequestClient.ResultHandler<Object>(context) {

                    @Override
                    public void onSuccess(Object resultObj) {
                    }
                    @Override
                    public void onResponse(BaseBean baseBean) {
                        if (baseBean.isResult()) {
                            mView.get().showCodeMsg(baseBean.getMsg());
                        }
                    }
                });
    }
}
