/*
 * Builds one query string per server operation and sends it through the BaseImpl helpers. Each
 * method starts from an action constant plus Constants.getAgent, appends its parameters as
 * "&key=value" pairs, logs the URL, and passes a fixed request id to the task along with the
 * caller's Handler. Credentials come either from the arguments or from DomicallPreference.
 * Passwords, and the account in login, go through enc; every other value is appended exactly as
 * the caller gave it. updateNickname posts a form map, while uploadHeadPic and tuChao start their
 * own tasks instead of using the GET helper.
 */
package com.elrara.call.server.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.server.task.Constants;
import com.elrara.call.server.task.FormsPostSimulator;
import com.elrara.call.server.task.UploadPicHttpRequestTask;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Every method is static and synchronized, so all of them share the RequestImpl class lock. The
 * lock is held only while the URL is built and the task is started; the network work runs later on
 * the task's own thread.
 */
public class RequestImpl  extends BaseImpl{
    private static final String TAG = "RequestImpl";
    
    /**
     * [Description]: 用户注册
     */
    public synchronized static void register(Context mContext,Handler mHandler,String account, String passwd, String VeryCode) {
        String action = Constants.REGISTER_ACTION + Constants.getAgent(mContext);
        // Uses request id 0. Only the password is encoded, so account and VeryCode must already be
        // safe to place in a query string.
        action += "&account=" + account + "&password=" + enc(passwd) + "&VeryCode=" + VeryCode;
        
        LogUtils.debug(TAG, "[register] " + hidePassword(action));
        sendRequest_Get(mContext, action, mHandler, 0);
    }
    
    /**
     * [Description]: 用户注册
     */
    public synchronized static void registerByCard(Context mContext,Handler mHandler,String account, String passwd, String VeryCode, String pin, String cardPassword) {
        String action = Constants.REGISTER_ACTION + Constants.getAgent(mContext);
        // Uses the same register action and request id 0 as register, with a card pin and card
        // password added. hidePassword hides both of them in the log through its "&pin=" and
        // "Password=" matches.
        action += "&account=" + account + "&password=" + enc(passwd) + "&VeryCode=" + VeryCode + "&pin=" 
        		+ pin +"&cardPassword="+cardPassword;
        LogUtils.debug(TAG, "[register] " + hidePassword(action));
        sendRequest_Get(mContext, action, mHandler, 0);
    }
    
    /**
     * [Description]: 登录
     */
    public synchronized static void login(Context mContext, Handler mHandler, String account, String passwd) {
        // Request id 8 lets sendRequest_Get switch to the HTTPS base when is_https is "true". Both
        // account and password are encoded here.
        String action = Constants.LOGIN_ACTION + Constants.getAgent(mContext);
        action += "&account=" + enc(account) + "&password=" + enc(passwd);
        
        LogUtils.debug(TAG, "[login] " + hidePassword(action));
        sendRequest_Get(mContext, action, mHandler, 8);
    }
    
    /**
     * [Description]: 查询费率
     */
    public synchronized static void queryFeeRate(Context mContext, Handler mHandler, String account, String paswd) {
        // Uses request id 2. The query shape is the same account-plus-encoded-password pair used
        // by most authenticated calls below.
        String action = Constants.QUERY_FEERATE_ACTION + Constants.getAgent(mContext);
        action += "&account=" + account + "&password=" + enc(paswd);
        
        LogUtils.debug(TAG, "[queryFeeRate] " + hidePassword(action));
        sendRequest_Get(mContext, action, mHandler, 2);
    }
    
    /**
     * [Description]: 查询通话记录
     */
    public synchronized static void queryCallRecord(Context mContext, Handler mHandler, String account, String paswd, String beginDate, String endDate) {
        String action = Constants.QUERY_CALLRECORD_ACTION + Constants.getAgent(mContext);
        // Uses request id 3. The begin and end dates are appended in whatever format the caller
        // supplies.
        action += "&account=" + account + "&password=" + enc(paswd) + "&beginDate=" + beginDate + "&endDate=" + endDate;
        
        LogUtils.debug(TAG, "[queryCallRecord] " + hidePassword(action));
        sendRequest_Get(mContext, action, mHandler, 3);
    }
    
    /**
     * [Description]: 点卡充值
     */
    public synchronized static void payByPhoneCard(Context mContext, Handler mHandler, String account, String pin, String passwd) {
        String action = Constants.PAY_BYPHONE_CARD_ACTION + Constants.getAgent(mContext);
        // Uses request id 5. The pin is appended unencoded, but the "&pin=" rule in hidePassword
        // masks it in the log.
        action += "&account=" + account + "&pin=" + pin + "&password=" + enc(passwd);
        
        LogUtils.debug(TAG, "[payByPhoneCard] " + hidePassword(action));
        sendRequest_Get(mContext, action, mHandler, 5);
    }
    
    /**
     * [Description]: 回拨
     */
    public synchronized static void callback(Context mContext, Handler mHandler, String account, String callee, String passwd) {
        String action = Constants.CALL_BACK_ACTION + Constants.getAgent(mContext);
        // Uses request id 6, the only id other than login's 8 that sendRequest_Get may send over
        // HTTPS.
        action += "&account=" + account + "&password=" + enc(passwd) + "&callee=" + callee;
        
        LogUtils.debug(TAG, "[callback] " + hidePassword(action));
        sendRequest_Get(mContext, action, mHandler, 6);
    }
    
    /**
     * [Description]: 获取电话验证码
     */
    public synchronized static void getCheckNum(Context mContext, Handler mHandler, String account) {
        String action = Constants.GET_CHECKNUM_ACTION + Constants.getAgent(mContext);
        action += "&account=" + account;
        
        // This URL contains no password or pin, so it is logged without masking.
        LogUtils.debug(TAG, "[getCheckNum] " + action);
        sendRequest_Get(mContext, action, mHandler, 7);
    }

    /**
     * [Description]: 修改密码
     */
    public synchronized static void moditifyPaswd(Context mContext, Handler mHandler, String account, String paswd, String newPaswd) {
        String action = Constants.MODITIFY_ACTION + Constants.getAgent(mContext);
        // Both the current and the new password are encoded. The log masks the new one too,
        // because hidePassword matches the "Password=" inside "newPassword=".
        action += "&account=" + account + "&password=" + enc(paswd) + "&newPassword=" + enc(newPaswd);
        
        LogUtils.debug(TAG, "[moditifyPaswd] " + hidePassword(action));
        sendRequest_Get(mContext, action, mHandler, 9);
    }
    
    /**
     * [Description]: 找回密码
     */
    public synchronized static void findPaswd(Context mContext, Handler mHandler, String account, String veryCode) {
        String action = Constants.FIND_ACTION + Constants.getAgent(mContext);
        // Uses request id 10. Only the account and verification code are sent, with no password.
        action += "&account=" + account + "&veryCode=" + veryCode;
        
        LogUtils.debug(TAG, "[findPaswd] " + action);
        sendRequest_Get(mContext, action, mHandler, 10);
    }
    
    /**
     * [Description]: 广告列表显示查询
     */
    public synchronized static void advertiseList(Context mContext, Handler mHandler) {
        String action = Constants.ADVERTISE_ACTION + Constants.getAgent(mContext);
        
        // This log runs before the credentials are appended, so the stored password never reaches
        // it.
        LogUtils.debug(TAG, "[advertiseList] " + action);
        // Account and password are read from DomicallPreference instead of being taken as
        // arguments. Request id 11 follows.
        action += "&account=" + DomicallPreference.getNum(mContext) + "&password=" + enc(DomicallPreference.getPasswd(mContext));
        sendRequest_Get(mContext, action, mHandler, 11);
    }
    
    /**
     * [Description]:  最新功能列表显示查询
     */
    public synchronized static void newsList(Context mContext, Handler mHandler, String account) {
        String action = Constants.NEW_ACTION + Constants.getAgent(mContext);
        action += "&account=" + account;
        
        LogUtils.debug(TAG, "[newsList] " + action);
        sendRequest_Get(mContext, action, mHandler, 12);
    }
    
    /**
     * [Description]: 获取号码位置信息
     */
    public synchronized static void getLocation(Context mContext,Handler mHandler, String mobile) {
        String action = Constants.GET_LOCATION_ACTION + Constants.getAgent(mContext);
        // Uses request id 13 for a single number. The batch form below uses id 14.
        action += "&mobile=" + mobile;
        
        LogUtils.debug(TAG, "[getLocation] " + action);
        sendRequest_Get(mContext, action, mHandler, 13);
    }
    
    /**
     * [Description]: 批量获取位置信息
     */
    public synchronized static void getALLLocation(Context mContext,Handler mHandler, String allmobile) {
    	String action = Constants.GET_ALL_LOCATION_ACTION + Constants.getAgent(mContext);
    	// The whole batch is sent as a single "mobiles" value, in whatever format the caller built
    	// it.
    	action += "&mobiles=" + allmobile;
    	
    	LogUtils.debug(TAG, "[getALLLocation] " + action);
    	sendRequest_Get(mContext, action, mHandler, 14);
    }
    
    /**
     * [Description]: 会员签到
     */
    public synchronized static void memberSign(Context mContext,Handler mHandler, String account,String password) {
    	String action = Constants.MEMBER_SIGN_ACTION + Constants.getAgent(mContext);
    	// Uses request id 16. It takes the same account and encoded password as the fee and
    	// user-info queries.
    	action += "&account=" + account+"&password=" + enc(password);
    	 
    	LogUtils.debug(TAG, "[memberSign] " + hidePassword(action));
    	sendRequest_Get(mContext, action, mHandler, 16);
    }
    
    /**
     * [Description]: 会员分享
     */
    public synchronized static void memberShare(Context mContext,Handler mHandler, String account,String password,String type) {
    	String action = Constants.MEMBER_SHARE_ACTION + Constants.getAgent(mContext);
    	// Uses request id 17. The type value is passed through unchanged.
    	action += "&account=" + account+"&password=" + enc(password)+"&type=" + type;
    	
    	LogUtils.debug(TAG, "[memberShare] " + hidePassword(action));
    	sendRequest_Get(mContext, action, mHandler, 17);
    }
    
    /**
     * [Description]: 上传用户头像
     */
    public synchronized static void uploadHeadPic(Context mContext,Handler mHandler, String account,ByteArrayOutputStream bao) {
    	String action = Constants.UPLOAD_HEAD_PIC_ACTION + Constants.getAgent(mContext);
    	action += "&account=" + account;
    	
    	LogUtils.debug(TAG, "[uploadHeadPic] " + action);
    	// Skips sendRequest_Get and hands the image bytes in bao straight to
    	// UploadPicHttpRequestTask with request id 15. The same SDK check selects the thread-pool
    	// executor on API 11 and later.
    	if(Build.VERSION.SDK_INT > 10){
    		new UploadPicHttpRequestTask(mContext, action, mHandler, bao, 15).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
        	new UploadPicHttpRequestTask(mContext, action, mHandler, bao, 15).execute();
		}
    }
    
    /**
     * 	[Description]: 对话框请求
     */
    public synchronized static void settingRequest(Context mContext, Handler mHandler) {
        String action = Constants.SETTINGS_ACTION + Constants.getAgent(mContext);
        
        // This overload reads the stored credentials. The overload below takes them as arguments,
        // and both send request id 18.
        action += "&account=" + DomicallPreference.getNum(mContext) + "&password=" + enc(DomicallPreference.getPasswd(mContext));
        LogUtils.debug(TAG, "[registerCode] " + hidePassword(action));
        sendRequest_Get(mContext, action, mHandler, 18);
    }
    
    /**
     *  [Description]: 对话框请求
     */
    public synchronized static void settingRequest(Context mContext, Handler mHandler, String account, String passwd) {
        String action = Constants.SETTINGS_ACTION + Constants.getAgent(mContext);
        
        // The caller supplies the credentials here, for use before they are stored in preferences
        // or when they differ from the stored ones.
        action += "&account=" + account + "&password=" + enc(passwd);
        LogUtils.debug(TAG, "[registerCode] " + hidePassword(action));
        sendRequest_Get(mContext, action, mHandler, 18);
    }
    
    /**
     * [Description]: 修改昵称
     */
    public synchronized static void updateNickname(Context mContext,Handler mHandler,String nick,String account, String passwd) {
    	String action = Constants.UPDATE_NICKNAME_ACTION + Constants.getAgent(mContext);
    	LogUtils.debug(TAG, "[updateNickname] " + action);
    	
        // The fields travel as a POST map rather than in the query string, so no enc call is made
        // here. The log shows only the action, because the password stays in the map.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("nick",nick);
        maps.put("account", account);
        maps.put("password", passwd);
        sendRequest_Post(mContext, action, mHandler , maps, 19);
    }
    
    /**
     * [Description]: 获取黄页分类列表的数据
     */
    public synchronized static void getYellowList(Context mContext,Handler mHandler) {
    	String action = Constants.GET_YELLOW_ACTION + Constants.getAgent(mContext);
    	
    	LogUtils.debug(TAG, "[getYellowList] " + action);
    	sendRequest_Get(mContext, action, mHandler, 21);
    }
    
    /**
     * [Description]: 获取充值活动列表
     */
    public synchronized static void getPayPromotList(Context mContext,Handler mHandler) {
    	String action = Constants.GET_PAY_LISTS_ACTION + Constants.getAgent(mContext);
    	// Uses request id 22 with the stored credentials, the same way as advertiseList and
    	// outLinkListInfo.
    	action += "&account=" + DomicallPreference.getNum(mContext) + "&password=" + enc(DomicallPreference.getPasswd(mContext));
    	
    	LogUtils.debug(TAG, "[getPayPromotList] " + hidePassword(action));
    	sendRequest_Get(mContext, action, mHandler, 22);
    }
    
    /**
     * [Description]:  生成充值订单
     */
    public synchronized static void getCreatePay(Context mContext,Handler mHandler,String account,String promotId,String type) {
    	String action = Constants.CREATE_PAY_ACTION + Constants.getAgent(mContext);
    	// Uses request id 23. The promotion id and payment type are appended as given, with no
    	// password.
    	action += "&account=" + account+"&promotId=" + promotId+"&type=" + type;
    	
    	LogUtils.debug(TAG, "[getCreatePay] " + action);
    	sendRequest_Get(mContext, action, mHandler, 23);
    }
    
    /**
     * [Description]:  查询充值订单内容
     */
    public synchronized static void getPayStatus(Context mContext,Handler mHandler, String out_trade_no) {
    	String action = Constants.GET_PAY_STATUS_ACTION + Constants.getAgent(mContext);
    	// Uses request id 24. The order is looked up only by its out_trade_no, with no account or
    	// password.
    	action += "&out_trade_no=" + out_trade_no;
    	
    	LogUtils.debug(TAG, "[getPayStatus] " + action);
    	sendRequest_Get(mContext, action, mHandler, 24);
    }
    
    /**
     * [Description]:  易宝充值处理
     */
    public synchronized static void yeePay(Context mContext,Handler mHandler, String out_trade_no ,String account,String pin,
    		String passwd, String pd_FrpId) {
    	String action = Constants.YEE_PAY_ACTION + Constants.getAgent(mContext);
    	action += "&out_trade_no=" + out_trade_no;
    	// Appends the order number, account, card pin, encoded password and pd_FrpId, then sends
    	// with request id 25. The log masks both the password and the pin.
    	action += "&account=" + account + "&pin=" + pin + "&password=" + enc(passwd)+"&pd_FrpId="+pd_FrpId;
    	
    	LogUtils.debug(TAG, "[yeePay] " + hidePassword(action));
    	sendRequest_Get(mContext, action, mHandler, 25);
    }
    
    /**
     * [Description]:  银联充值处理
     */
    public synchronized static void yinlian(Context mContext,Handler mHandler, String out_trade_no,String account,String money){
    	String action = Constants.YI_LIANTN_ACTION + Constants.getAgent(mContext);
    	action += "&out_trade_no=" + out_trade_no;
    	// Uses request id 26. Only the order number, account and amount are sent, so the log is
    	// not masked.
    	action += "&account=" + account + "&money=" + money;
    	LogUtils.debug(TAG, "[yinlian] " + action);
    	sendRequest_Get(mContext, action, mHandler, 26);
    }
    
    
    /**
     * [Description]: 查询充值记录
     */
    public synchronized static void queryPayLog(Context mContext, Handler mHandler, String account, String paswd, String beginDate, String endDate) {
        String action = Constants.PAY_LOG_ACTION + Constants.getAgent(mContext);
        // Uses request id 27. It has the same date-range shape as queryCallRecord.
        action += "&account=" + account + "&password=" + enc(paswd) + "&beginDate=" + beginDate + "&endDate=" + endDate;
        
        LogUtils.debug(TAG, "[queryPayLog] " + hidePassword(action));
        sendRequest_Get(mContext, action, mHandler, 27);
    }
    
    /**
     * [Description]: 查询提现记录
     */
    public synchronized static void queryPrizeLog(Context mContext, Handler mHandler, String account, String paswd, String beginDate, String endDate) {
        String action = Constants.PRIZE_LOG_ACTION + Constants.getAgent(mContext);
        // Uses request id 28. It has the same shape as queryPayLog, but a different action
        // constant.
        action += "&account=" + account + "&password=" + enc(paswd) + "&beginDate=" + beginDate + "&endDate=" + endDate;
        
        LogUtils.debug(TAG, "[queryPrizeLog] " + hidePassword(action));
        sendRequest_Get(mContext, action, mHandler, 28);
    }
    
    /**
     * [Description]: 查询个人信息
     */
    public synchronized static void queryUserInfo(Context mContext, Handler mHandler, String account, String paswd) {
        String action = Constants.GET_USER_INFO_ACTION + Constants.getAgent(mContext);
        // Uses request id 29 with the caller-supplied account and password.
        action += "&account=" + account + "&password=" + enc(paswd);
        
        LogUtils.debug(TAG, "[queryUserInfo] " + hidePassword(action));
        sendRequest_Get(mContext, action, mHandler, 29);
    }
    
    /**
     * [Description]:  获取底部我的圈子下面展示的地址
     */
    public synchronized static void outLinkListInfo(Context mContext, Handler mHandler) {
        String action = Constants.OUT_LINK_LIST_ACTION + Constants.getAgent(mContext);
        // Uses request id 30 with the stored credentials from DomicallPreference.
        action += "&account=" + DomicallPreference.getNum(mContext) + "&password=" + enc(DomicallPreference.getPasswd(mContext));
        
        LogUtils.debug(TAG, "[outLinkListInfo] " + hidePassword(action));
        sendRequest_Get(mContext, action, mHandler, 30);
    }
    
    /**
     * [Description]: 提交吐槽反馈(文字与图片)
     */
    public synchronized static void tuChao(Context mContext, Handler mHandler, String advice, String image) {
        // Unlike the other methods, this one adds the base URL itself. FormsPostSimulator receives
        // the finished URL and does not pass through sendRequest_Post.
        String action = Constants.getBaseUrl(mContext) + Constants.TUCHAO_ACTION + Constants.getAgent(mContext);
        
        action += "&account=" + DomicallPreference.getNum(mContext) + "&password=" + enc(DomicallPreference.getPasswd(mContext));
        LogUtils.debug(TAG, "[tuChao] " + hidePassword(action));
        if (Build.VERSION.SDK_INT > 10) {
            // The advice text and the image go to FormsPostSimulator as separate arguments, with
            // request id 31. The credentials travel in the URL query.
            new FormsPostSimulator(mContext, mHandler, advice, action, image, 31).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new FormsPostSimulator(mContext, mHandler, advice, action, image, 31).execute();
        }
    }
}
