/*
 * Checks the recommend screen opened from the member tab's third cell, and the parsing of Alipay
 * answer strings. QQ and Weibo shares fail with their not-installed messages. WeChat shows a
 * download prompt, after which the test launches WeChat's answer screen with errCode 0 as if a
 * share completed. The first answer earns a 1.0 bonus, and the second on the same day leaves money
 * at 1.0 with one prize log.
 */
package com.valvatro.call.member;

import static com.valvatro.call.AppTestSupport.*;
import static com.valvatro.call.member.MemberTest.*;
import static com.valvatro.call.member.RechargeTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elrara.call.member.ui.RecommendActivity;
import com.elrara.call.pay.alipay.help.Result;
import com.valvatro.call.wxapi.WXEntryActivity;
import com.valvatro.callserver.ServerState;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Recommending the app from the member tab: the share clients (not on this host) and the share
 * bonus claimed once a share is reported complete (WeChat's answer screen).
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

	@Test
	public void weChatsAnswerToAShareClaimsTheBonusOnceADay() throws Exception {
		freshApp();
		ServerState.Account account = account(NUM, PW);
		storeLogin(NUM, PW);
		cell(member(mainOnMemberTab()), 2).performClick();
		Activity recommend = follow(awaitStarted(3000));
		assertTrue(recommend instanceof RecommendActivity);

		clickText(recommend.getWindow().getDecorView(), "QQ空间");
		assertEquals("分享失败: QQ not installed", awaitToast(3000));
		clickText(recommend.getWindow().getDecorView(), "新浪微博");
		assertEquals("未安装微博客户端，无法分享", awaitToast(3000));
		// WeChat's answer to each share made: the bonus once, the second share that day refused
		for (int i = 0; i < 2; i++) {
			clickText(recommend.getWindow().getDecorView(), "微信好友");
			assertEquals("微信不存在是否下载？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			// errCode 0 reports a completed share, and the answer screen finishes as soon as it is
			// launched.
			WXEntryActivity answer = launch(WXEntryActivity.class,
					new Intent(context(), WXEntryActivity.class).putExtra("errCode", 0));
			assertTrue(answer.isFinishing());
			// The bonus dialog is awaited only on the first answer, because the second is expected
			// to earn nothing.
			if (i == 0) {
				assertTrue(pumpUntil(new Callable<Boolean>() {
					public Boolean call() {
						return texts(ShadowDialog.getLatestDialog()).contains("恭喜！获得1.0元话费奖励");
					}
				}, 5000));
			}
		}
		// The pause gives the second claim time to reach the server before the money and prize
		// logs are checked.
		pump(1000);
		assertEquals(1.0, account.money, 0.001);
		assertEquals(1, state().prizeLogs.size());
	}

	@Test
	public void anAlipayAnswerGivesItsStatusAndText() {
		// The three braced fields are split apart: status 9000 maps to 操作成功, and the result keeps
		// its inner quotes. An unlisted status such as 1234 maps to 其他错误, and with an empty result
		// getResult returns the memo text.
		Result paid = new Result("resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"}");
		assertEquals("9000", paid.getRs());
		assertEquals("操作成功", paid.getResultStatus());
		assertEquals("partner=\"1\"&success=\"true\"", paid.getResult());
		Result other = new Result("resultStatus={1234};memo={网络错误};result={}");
		assertEquals("其他错误", other.getResultStatus());
		assertEquals("网络错误", other.getResult());
	}
}
