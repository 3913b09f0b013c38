/*
 * Drives the recharge screen opened from the member tab's second cell and the pay screen of its
 * first offer. It then checks orders, cards, pay logs and the balance in the server state. setUp
 * gives NUM a balance of 10 and sets four payment settings to "1" before any screen is built.
 * payFirstOffer waits for the offer list and opens the 50 offer, and each test then tries one way
 * to pay and compares the money before and after.
 */
package com.valvatro.call.member;

import static com.valvatro.call.AppTestSupport.*;
import static com.valvatro.call.member.MemberTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrara.call.member.ui.AccountRechargeActivity;
import com.elrara.call.member.ui.AilpayWapActivity;
import com.elrara.call.member.ui.IpPayActivity;
import com.elrara.call.member.ui.PayActivity;
import com.elrara.call.member.widget.AccountRechargeItemView1;
import com.elrara.call.ui.R;
import com.valvatro.callserver.ServerState;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Recharge from the member tab: the offers, each way to pay (unpaid on the stand-ins), a prepaid
 * card that the test put in the server's card table, a bank payment checked with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	/**
	 * NUM's server account; it starts at 10 in every test, so each balance assertion is measured
	 * from 10.
	 */
	ServerState.Account account;

	@Before
	public void setUp() throws Exception {
		freshApp();
		account = account(NUM, PW);
		account.money = 10;
		storeLogin(NUM, PW);
		// the server's settings switch the ways to pay on; the main screen fetches them
		for (String way : new String[] { "alipay", "alipaySdk", "yeepay", "yinlian" }) {
			state().settings.put(way, "1");
		}
	}

	/** The recharge screen as the member tab opens it. */
	static Activity recharge() throws Exception {
		// Cell 1 of the member grid opens the recharge screen, whose start is awaited for up to
		// 3000 ms.
		cell(member(mainOnMemberTab()), 1).performClick();
		Activity recharge = follow(awaitStarted(3000));
		assertTrue(recharge instanceof AccountRechargeActivity);
		return recharge;
	}

	static Activity payFirstOffer(Activity recharge) throws Exception {
		final LinearLayout list = (LinearLayout) recharge.findViewById(R.id.paylist);
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 4; // two offers, each with its divider
			}
		}, 5000));
		// Child 0 is the first offer, 50 with 10 extra; clicking it starts the pay screen for that
		// offer.
		AccountRechargeItemView1 offer = (AccountRechargeItemView1) list.getChildAt(0);
		assertEquals("充50送10", ((TextView) offer.findViewById(R.id.more_item_label)).getText().toString());
		assertEquals("50", ((TextView) offer.findViewById(R.id.money)).getText().toString());
		offer.performClick();
		Activity pay = follow(awaitStarted(3000));
		assertTrue(pay instanceof PayActivity);
		return pay;
	}

	@Test
	public void eachWayToPayTheOfferEndsUnpaid() throws Exception {
		Activity recharge = recharge();
		// fixed amounts through Alipay's web page
		clickText(recharge.getWindow().getDecorView(), "支付宝充值");
		Activity alipay = follow(awaitStarted(3000));
		clickText(alipay.getWindow().getDecorView(), "30元");
		Intent fixed = awaitStarted(3000);
		assertEquals(AilpayWapActivity.class.getName(), fixed.getComponent().getClassName());
		WebView fixedPage = (WebView) follow(fixed).findViewById(R.id.webview);
		// The fixed-amount page's URL names the account and the chosen amount, not an order
		// number.
		assertTrue(shadowOf(fixedPage).getLastLoadedUrl().contains("/pay/alipayWeb.action?account=" + NUM));
		assertTrue(shadowOf(fixedPage).getLastLoadedUrl().endsWith("&money=30.0")); // the amount chosen

		Activity pay = payFirstOffer(recharge);

		// Alipay's web page, for an order of the offer
		pay.findViewById(R.id.member_zhifubao).performClick();
		Intent web = awaitStarted(5000);
		assertEquals(AilpayWapActivity.class.getName(), web.getComponent().getClassName());
		// Only the web order exists at this point, so the first key is the order the page's
		// out_trade_no names.
		String outid = state().orders.keySet().iterator().next();
		assertTrue(web.getStringExtra("url").contains("/pay/alipayWeb.action?out_trade_no=" + outid));
		WebView page = (WebView) follow(web).findViewById(R.id.webview);
		assertEquals(web.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());

		// the Alipay app
		pay.findViewById(R.id.member_zhifubao_apk).performClick();
		assertEquals("用户中途取消支付操作", awaitToast(5000));

		// UnionPay: the order number comes, the plugin is missing
		pay.findViewById(R.id.member_blank).performClick();
		// Passes only once a showing dialog holds the plugin-install prompt, within 5000 ms.
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& texts(ShadowDialog.getLatestDialog()).contains("完成购买需要安装银联支付控件，是否安装？");
			}
		}, 5000));

		// an operator card through YeePay, not in the server's card table
		pay.findViewById(R.id.member_pay_yidong).performClick();
		Activity card = follow(awaitStarted(3000));
		assertEquals("移动充值卡充值", ((TextView) card.findViewById(R.id.title)).getText().toString());
		// This card number is not in the card table, so the card payment is refused.
		type(card, R.id.cardnum, "12345678");
		type(card, R.id.cardpaswd, "0000");
		card.findViewById(R.id.chongzhi).performClick();
		assertEquals("充值卡无效,充值失败!", awaitToast(5000));

		// There are four orders, one for each way to pay tried on the offer: web, app, UnionPay
		// and card. All are unpaid with promotId 1, no pay log exists, and the balance stays 10.
		assertEquals(4, state().orders.size());
		for (ServerState.Order o : state().orders.values()) {
			assertFalse(o.paid);
			assertEquals(1, o.promotId);
		}
		assertEquals(10, account.money, 0.001);
		assertTrue(state().payLogs.isEmpty());
	}

	@Test
	public void aPrepaidCardInTheServersTableRaisesTheBalanceOnce() throws Exception {
		// A card worth 30 on a balance of 10 gives 40, and the dialog shows 40.0. Using the same
		// card again is refused, and only one pay log is written.
		addCard("88880001", "1234", 30);
		Activity recharge = recharge();
		clickText(recharge.getWindow().getDecorView(), "充值卡充值");
		Activity card = follow(awaitStarted(3000));
		assertTrue(card instanceof IpPayActivity);
		type(card, R.id.cardnum, "88880001");
		type(card, R.id.cardpaswd, "1234");
		card.findViewById(R.id.chongzhi).performClick();
		assertEquals("充值成功!", awaitToast(5000));
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("40.0"));
		assertEquals(40, account.money, 0.001);

		// the same card again
		type(card, R.id.cardnum, "88880001");
		type(card, R.id.cardpaswd, "1234");
		card.findViewById(R.id.chongzhi).performClick();
		assertEquals("充值卡无效,充值失败!", awaitToast(5000));
		assertEquals(40, account.money, 0.001);
		assertEquals(1, state().payLogs.size());
	}

	@Test
	public void aYeePayCardWorthLessThanTheOfferIsRefused() throws Exception {
		// A 30 card against the 50 offer is refused. The order stays unpaid, the card stays unused
		// and the balance stays 10.
		addCard("12345678", "0000", 30);
		Activity pay = payFirstOffer(recharge()); // 50
		pay.findViewById(R.id.member_pay_yidong).performClick();
		Activity card = follow(awaitStarted(3000));
		type(card, R.id.cardnum, "12345678");
		type(card, R.id.cardpaswd, "0000");
		card.findViewById(R.id.chongzhi).performClick();
		assertEquals("充值卡面值不足,充值失败!", awaitToast(5000));
		assertFalse(state().orders.values().iterator().next().paid);
		assertFalse(state().cards.get("12345678").used);
		assertEquals(10, account.money, 0.001);
	}

	@Test
	public void aBankPaymentReportedDoneIsCheckedWithTheServer() throws Exception {
		Activity pay = payFirstOffer(recharge());
		pay.findViewById(R.id.member_blank).performClick();
		// Waits for the UnionPay order and its dialog, so there is an order number to mark paid
		// later.
		assertTrue(pumpUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return state().orders.size() == 1 && ShadowDialog.getLatestDialog() != null;
			}
		}, 5000));
		String outid = state().orders.keySet().iterator().next();
		Intent done = new Intent().putExtra("pay_result", "success");

		// the plugin says paid, the server does not know of it
		shadowOf(pay).callOnActivityResult(10, Activity.RESULT_OK, done);
		assertEquals("订单未支付,充值失败,如果支付成功请联系商家!", awaitToast(5000));
		assertEquals(10, account.money, 0.001);

		setPaid(outid);
		// The same report after setPaid succeeds, finishes the pay screen and raises the balance
		// from 10 to 60.
		shadowOf(pay).callOnActivityResult(10, Activity.RESULT_OK, done);
		assertEquals("充值成功!", awaitToast(5000));
		assertTrue(pay.isFinishing());
		assertEquals(60, account.money, 0.001);
	}

	/**
	 * Collects texts depth-first from the dialog's decor view in view order; RecommendTest imports
	 * it.
	 */
	static java.util.List<String> texts(android.app.Dialog dialog) {
		java.util.List<String> texts = new java.util.ArrayList<String>();
		collectTexts(dialog.getWindow().getDecorView(), texts);
		return texts;
	}

	static void collectTexts(android.view.View view, java.util.List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
