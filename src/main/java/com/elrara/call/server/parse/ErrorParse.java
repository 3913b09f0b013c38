/*
 * Maps a request id to a fresh, empty model of the type that request produces, so a failed parse
 * still yields a typed object for the listener. Several ids share one type, every call builds a
 * new instance, and any non-null result has parseFail set. ResultHandler.handleMessage passes the
 * same msg.what here that it gave to ResultParse.getResult, so the ids handled here must match the
 * ones handled there.
 */
package com.elrara.call.server.parse;

import com.elrara.call.server.model.AcceptFriendInfoModel;
import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.AndroidVersionInfoModel;
import com.elrara.call.server.model.AnswerCallInfoModel;
import com.elrara.call.server.model.ApplaySquareModel;
import com.elrara.call.server.model.BalanceInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.CallLogInfoModel;
import com.elrara.call.server.model.CallStatusInfoModel;
import com.elrara.call.server.model.CallbackInfoModel;
import com.elrara.call.server.model.CheckNumInfoModel;
import com.elrara.call.server.model.CreatePayInfoModel;
import com.elrara.call.server.model.DeletFriendInfoModel;
import com.elrara.call.server.model.DeleteSquareInfoModel;
import com.elrara.call.server.model.DisSquareCommentInfoModel;
import com.elrara.call.server.model.DisSquareInfoModel;
import com.elrara.call.server.model.EndCallInfoModel;
import com.elrara.call.server.model.FindInfoModel;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.model.InfoListModel;
import com.elrara.call.server.model.InviteCallCancelInfoModel;
import com.elrara.call.server.model.InviteCallInfoModel;
import com.elrara.call.server.model.LocationInfoModel;
import com.elrara.call.server.model.LoginInfoModel;
import com.elrara.call.server.model.MemberShareInfoModel;
import com.elrara.call.server.model.MemberSignInfoModel;
import com.elrara.call.server.model.ModitifyInfoModel;
import com.elrara.call.server.model.NearbyInfoModel;
import com.elrara.call.server.model.NewInfoModel;
import com.elrara.call.server.model.OutLinkListInfoModel;
import com.elrara.call.server.model.PayLogInfoModel;
import com.elrara.call.server.model.PayPromotInfoModel;
import com.elrara.call.server.model.PayStatusInfoModel;
import com.elrara.call.server.model.PrepaidInfoModel;
import com.elrara.call.server.model.PrizeLogInfoModel;
import com.elrara.call.server.model.PullDataInfoModel;
import com.elrara.call.server.model.PushInfoModel;
import com.elrara.call.server.model.RePushInfoModel;
import com.elrara.call.server.model.RegisterInfoModel;
import com.elrara.call.server.model.SendMsgInfoModel;
import com.elrara.call.server.model.SettingInfoModel;
import com.elrara.call.server.model.ShopClassInfoModel;
import com.elrara.call.server.model.ShopDetailInfoModel;
import com.elrara.call.server.model.SquareCommentInfoModel;
import com.elrara.call.server.model.TariffInfoModel;
import com.elrara.call.server.model.TuchaoInfoModel;
import com.elrara.call.server.model.UpdateNickInfoModel;
import com.elrara.call.server.model.UploadImageModel;
import com.elrara.call.server.model.UploadPicInfoModel;
import com.elrara.call.server.model.UploadUserInfoModel;
import com.elrara.call.server.model.UserInfoModel;
import com.elrara.call.server.model.YeePayInfoModel;
import com.elrara.call.server.model.YellowInfoModel;
import com.elrara.call.server.model.YiLianInfoModel;

public class ErrorParse {
	/**
	 * Builds an empty result model, flagged as a parse failure, for the given request id.
	 */
	public static BaseInfoModel getInfo(int requestid) {
		// Stays null for any id that has no case below, such as a negative id, 32 to 39, or
		// anything above 72.
		BaseInfoModel mBaseInfoModel = null;
		// There is no default branch, so an unknown id leaves the switch without a model.
		switch (requestid) {
		case 0:
			mBaseInfoModel = new RegisterInfoModel();
			break;
		case 1:
			mBaseInfoModel = new BalanceInfoModel();
			break;
		case 2:
			mBaseInfoModel = new TariffInfoModel();
			break;
		case 3:
			mBaseInfoModel = new CallLogInfoModel();
			break;
		case 4:
			mBaseInfoModel = new AndroidVersionInfoModel();
			break;
		case 5:
			mBaseInfoModel = new PrepaidInfoModel();
			break;
		case 6:
			mBaseInfoModel = new CallbackInfoModel();
			break;
		case 7:
			mBaseInfoModel = new CheckNumInfoModel();
			break;
		case 8:
			mBaseInfoModel = new LoginInfoModel();
			break;
		case 9:
			mBaseInfoModel = new ModitifyInfoModel();
			break;
		case 10:
			mBaseInfoModel = new FindInfoModel();
			break;
		case 11:
			mBaseInfoModel = new AdvertiseInfoModel();
			break;
		case 12: // 资讯
		// 47 shares NewInfoModel with 12, and 67 further down builds the same type. A listener
		// must tell these requests apart by id, not by class.
		case 47:
			mBaseInfoModel = new NewInfoModel();
			break;
		case 13: // 位置
		// 13 and 14 both fall through to a LocationInfoModel.
		case 14:
			mBaseInfoModel = new LocationInfoModel();
			break;
		case 15: // 图片转码
			mBaseInfoModel = new UploadPicInfoModel();
			break;
		case 16:
			mBaseInfoModel = new MemberSignInfoModel();
			break;
		case 17:
			mBaseInfoModel = new MemberShareInfoModel();
			break;
		case 18: // 设置
			mBaseInfoModel = new SettingInfoModel();
			break;
		case 19: // 昵称
			mBaseInfoModel = new UpdateNickInfoModel();
			break;
		case 20:
			mBaseInfoModel = new UserInfoModel();
			break;
		case 21:
			mBaseInfoModel = new YellowInfoModel();
			break;
		// 支付
		case 22: {
			mBaseInfoModel = new PayPromotInfoModel();
			break;
		}
		case 23:
			mBaseInfoModel = new CreatePayInfoModel();
			break;
		case 24:
			mBaseInfoModel = new PayStatusInfoModel();
			break;
		case 25:// 易宝
			mBaseInfoModel = new YeePayInfoModel();
			break;
		case 26:// 易联
			mBaseInfoModel = new YiLianInfoModel();
			break;
		case 27:// 获取充值记录
			mBaseInfoModel = new PayLogInfoModel();
			break;
		case 28:// 获取中奖记录
			mBaseInfoModel = new PrizeLogInfoModel();
			break;
		// This is the same type as case 20, so the class alone does not show which of the two
		// requests failed.
		case 29:
			mBaseInfoModel = new UserInfoModel();
			break;
		case 30: // 集合
			mBaseInfoModel = new OutLinkListInfoModel();
			break;
		case 31: // 我要吐槽
			mBaseInfoModel = new TuchaoInfoModel();
			break;
		case 40: // 添加好友
			mBaseInfoModel = new AddFriendInfoModel();
			break;
		case 41: // 同意备注
			mBaseInfoModel = new AcceptFriendInfoModel();
			break;
		// 42 and 44 both produce a FriendInfoModel.
		case 42:
			mBaseInfoModel = new FriendInfoModel();
			break;
		case 43: //发送消息
			mBaseInfoModel = new SendMsgInfoModel();
			break;
		case 44:
			mBaseInfoModel = new FriendInfoModel();
			break;
		case 45: //拉取消息
			mBaseInfoModel = new PullDataInfoModel();
			break;
		case 46:
			mBaseInfoModel = new UploadUserInfoModel();
			break;
		case 48:
			mBaseInfoModel = new NearbyInfoModel();
			break;
		case 49:
			mBaseInfoModel = new UploadImageModel();
			break;
		case 50:
			mBaseInfoModel = new PushInfoModel();
			break;
		// 52 is listed before 51. Case order does not affect which branch matches.
		case 52:
			mBaseInfoModel = new RePushInfoModel();
			break;
		case 51: //朋友圈
		// 51, 58, 59 and 60 all fall through to one InfoListModel.
		case 58:
		case 59:
		case 60:
			mBaseInfoModel = new InfoListModel();
			break;
		case 53:
			mBaseInfoModel = new ApplaySquareModel();
			break;
		case 54:
			mBaseInfoModel = new DisSquareInfoModel();
			break;
		case 55:
			mBaseInfoModel = new SquareCommentInfoModel();
			break;
		case 56:
			mBaseInfoModel = new DisSquareCommentInfoModel();
			break;
		case 57:
			mBaseInfoModel = new DeletFriendInfoModel();
			break;
		case 61:
			mBaseInfoModel = new InviteCallInfoModel();
			break;
		case 62:
			mBaseInfoModel = new AnswerCallInfoModel();
			break;
		case 63:
			mBaseInfoModel = new InviteCallCancelInfoModel();
			break;
		case 64:
			mBaseInfoModel = new EndCallInfoModel();
			break;
		case 65:
			mBaseInfoModel = new CallStatusInfoModel();
			break;
		case 66:
			mBaseInfoModel = new DeleteSquareInfoModel();
			break;
		case 67:
			mBaseInfoModel = new NewInfoModel();
			break;
		// 68, 69 and 70 each build a ShopDetailInfoModel in separate branches, so all three give
		// the same result.
		case 68:
			mBaseInfoModel = new ShopDetailInfoModel();
			break;
		case 69:
			mBaseInfoModel = new ShopDetailInfoModel();
			break;
		case 70:
			mBaseInfoModel = new ShopDetailInfoModel();
			break;
		// 71 reuses PushInfoModel, the same type as 50.
		case 71:
			mBaseInfoModel = new PushInfoModel();
			break;
		case 72:
			mBaseInfoModel = new ShopClassInfoModel();
			break;
		}
		// The null check keeps an unknown id from throwing here, but the caller still gets null.
		// For example, getInfo(45) returns a PullDataInfoModel with parseFail true, while
		// getInfo(35) skips this block.
		if (mBaseInfoModel != null) {
			mBaseInfoModel.setParseFail(true);
		}
		return mBaseInfoModel;
	}
}
