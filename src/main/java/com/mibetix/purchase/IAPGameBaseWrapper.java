/*
 * Runs purchases through the GameInterface billing SDK as a lazily created single instance of
 * IAPWrapper. initPayment initializes the SDK. startPayment maps a product key to a billing index
 * through ProductInfo and calls doBilling with a fresh order ID. The callback maps the result code
 * back to success, cancel or fail, logs it with sendIAPBiData and reports it through
 * nativePayCallback. The remaining methods forward exit, more-games and music queries to the SDK.
 */
package com.mibetix.purchase;

import cn.cmgame.billing.api.GameInterface;

import com.mibetix.platform.CrashManager;

public class IAPGameBaseWrapper extends IAPWrapper {
    final String TAG = "IAPGameBaseWrapper";
    private static IAPGameBaseWrapper _wrapper = null;

    /**
     * 获取单实例
     * @return IAPGameBaseWrapper 的单实例
     */
    public static IAPGameBaseWrapper newInstance() {
        if (_wrapper == null)
            _wrapper = new IAPGameBaseWrapper();

        return _wrapper;
    }

    @Override
    protected String getPayChannel(){
        return String.valueOf(4);
    }
    /**
     * 私有构造函数
     */
    private IAPGameBaseWrapper() {
        _platform   = "GameBase";
    }

    @Override
    public void initPayment() {
        CrashManager.i(TAG, "initPayment");
        // _inited is set before the SDK call, so it stays true even if initializeApp throws.
        _inited = true;
        GameInterface.initializeApp(_activity);
    }

    @Override
    public void startPayment(String strProductId) {
        CrashManager.setScene(4);
        CrashManager.i(TAG, "startPayment " + strProductId);

        final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
            public void onResult(int resultCode, String billingIndex, Object obj) {
                // The billing index returned by the SDK is mapped back to the game's product key.
                String strProductId  = ProductInfo.getKeyByGameBaseProductID(billingIndex);
                // Code 1 reports success and 3 a cancel; any other code is a failure that also
                // passes the code as the last argument.
                switch (resultCode) {
                    case 1:
                        sendIAPBiData("success", strProductId);
                        // _orderID is read when the callback runs, so it holds the value set by
                        // the latest startPayment.
                        nativePayCallback(_wrapper.buildPurchaseJson("success","",strProductId, _orderID, "", ""));
                        break;
                    default:
                        String strErrorDesc = (obj != null) ? obj.toString() : "";
                        sendIAPBiData("fail", strProductId, resultCode, strErrorDesc);
                        nativePayCallback(_wrapper.buildPurchaseJson("fail", strErrorDesc, strProductId, "", "", String.valueOf(resultCode)));
                        break;
                    case 3:
                        sendIAPBiData("cancel", strProductId);
                        nativePayCallback(_wrapper.buildPurchaseJson("cancel","", strProductId, "", "", ""));
                        break;
                }
            }
        };

        // 获取计费点id
        String strBillingIndex = ProductInfo.getGBProductID(strProductId);

        // An unknown product key reports ERR_ITEM_NULL and never reaches the SDK.
        if (strBillingIndex != null) {

            _orderID = getOrderID();
            sendIAPBiData("start", strProductId);
            GameInterface.doBilling(_activity, true, true, strBillingIndex, _orderID, payCallback);
        }else{
            sendIAPBiData("fail", strProductId, ERR_ITEM_NULL.intValue(), getErrorDesc(ERR_ITEM_NULL.intValue()));
            nativePayCallback(_wrapper.buildPurchaseJson("fail", getErrorDesc(ERR_ITEM_NULL), "", "", "", ""));
        }
    }

    public void exitGame(){
        GameInterface.exit(_activity, new GameInterface.GameExitCallback() {
            public void onConfirmExit() {
                _activity.finish();
                // After the activity finishes, the process is killed so the app fully exits.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            public void onCancelExit() { }
        });
    }

    public void moreGame(){
        GameInterface.viewMoreGames(_activity);
    }

    public boolean isMusicEnabled(){
        return GameInterface.isMusicEnabled();
    }
}
