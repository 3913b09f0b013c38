/*
 * Exercises the client request calls against an in-process server. Each test starts a server,
 * creates accounts, calls a static RequestImpl or RequestImpl_IM method with a handler from Reply,
 * and blocks in reply.await() for the parsed model. One Reply is reused, so a fresh
 * reply.handler() is taken for every request, and reply.model keeps the last awaited model for
 * later asserts. Server state is read directly to check what a request stored, such as issued
 * codes, accounts and uploaded bytes. The last test posts raw messages to the handler to check how
 * an unparseable reply is reported.
 */
package com.elrara.call.server;

import static com.valvatro.call.ServerTestSupport.account;
import static com.valvatro.call.ServerTestSupport.addCard;
import static com.valvatro.call.ServerTestSupport.context;
import static com.valvatro.call.ServerTestSupport.server;
import static com.valvatro.call.ServerTestSupport.setPaid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.CreatePayInfoModel;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.model.LoginInfoModel;
import com.elrara.call.server.model.MsgInfoModel;
import com.elrara.call.server.model.PullDataInfoModel;
import com.elrara.call.server.model.SendMsgInfoModel;
import com.elrara.call.server.model.UploadImageModel;
import com.elrara.call.server.model.UploadPicInfoModel;
import com.elrara.call.server.model.UserInfoModel;
import com.elrara.call.server.parse.ResultHandler;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.server.request.RequestImpl_IM;
import com.valvatro.call.ServerTestSupport.Reply;
import com.valvatro.callserver.CallServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server requests as the screens make them (RequestImpl, RequestImpl_IM), answered by the
 * server stand-in and read back through ResultHandler and ResultParse.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {
	/**
	 * Context from the test support, used both by the requests and by the DomicallPreference
	 * reads.
	 */
	private final Context ctx = context();
	private final Reply reply = new Reply();

	@Test
	public void registerWithIssuedCodeThenLogin() throws Exception {
		CallServer server = server();
		RequestImpl.getCheckNum(ctx, reply.handler(), "13800000001");
		assertTrue(reply.await().isSuccess());
		// Reads the issued code straight from server state, so the test can register with it.
		String code = server.state().code("13800000001");

		// Appending "9" makes a code longer than the issued one, so it can never match and
		// register must fail with the wrong-code error before the real code succeeds.
		RequestImpl.register(ctx, reply.handler(), "13800000001", "pw1", code + "9");
		assertArrayEquals(new String[] { "验证码错误" }, reply.await().getErrorCodes());
		RequestImpl.register(ctx, reply.handler(), "13800000001", "pw1", code);
		assertTrue(reply.await().isSuccess());

		RequestImpl.login(ctx, reply.handler(), "13800000001", "pw1");
		LoginInfoModel login = reply.await();
		assertTrue(login.isSuccess());
		// A wrong password and an unknown number fail with different first error codes, so the two
		// cases can be told apart.
		RequestImpl.login(ctx, reply.handler(), "13800000001", "wrong");
		assertFalse(reply.await().isSuccess());
		assertEquals("密码错误", reply.model.getErrorCodes()[0]);
		RequestImpl.login(ctx, reply.handler(), "13900000000", "pw1");
		assertEquals("账号不存在", reply.await().getErrorCodes()[0]);
	}

	@Test
	public void cardAndPaymentRefusedUntilPaidThenBalanceRises() throws Exception {
		server();
		account("13800000002", "pw");
		// Card C100 is not known to the server yet, so this first top-up is refused; addCard then
		// registers it with value 50 and password cp.
		RequestImpl.payByPhoneCard(ctx, reply.handler(), "13800000002", "C100", "cp");
		assertFalse(reply.await().isSuccess());
		assertEquals("充值卡无效", reply.model.getErrorCodes()[0]);

		addCard("C100", "cp", 50);
		RequestImpl.payByPhoneCard(ctx, reply.handler(), "13800000002", "C100", "cp");
		assertTrue(reply.await().isSuccess());

		// getCreatePay returns an order id; the order stays unpaid until setPaid marks it on the
		// server, which is why the first getPayStatus fails.
		RequestImpl.getCreatePay(ctx, reply.handler(), "13800000002", "2", "7");
		String outid = ((CreatePayInfoModel) reply.await()).getOutid();
		RequestImpl.getPayStatus(ctx, reply.handler(), outid);
		assertFalse(reply.await().isSuccess());
		setPaid(outid);
		RequestImpl.getPayStatus(ctx, reply.handler(), outid);
		assertTrue(reply.await().isSuccess());

		RequestImpl.queryUserInfo(ctx, reply.handler(), "13800000002", "pw");
		UserInfoModel user = reply.await();
		// queryUserInfo both returns the balance and stores it in DomicallPreference, so the same
		// 150.0 is read back from preferences.
		assertEquals("150.0", user.getMoney());
		assertEquals("150.0", DomicallPreference.getOtherMoney(ctx));
	}

	@Test
	public void friendRequestAcceptAndMessageReachTheOtherAccount() throws Exception {
		server();
		account("13800000003", "pa");
		account("13800000004", "pb");
		RequestImpl_IM.addFriend(ctx, reply.handler(), "13800000003", "pa", "13800000004", "hi", "");
		// The relation id returned by addFriend keys the later acceptFriend; the other account's
		// pull lists the pending request under the sender's number with the same id and greeting.
		int relationId = ((AddFriendInfoModel) reply.await()).getRelationId();
		RequestImpl_IM.getPullData(ctx, reply.handler(), "13800000004", "pb", 0, 0);
		AddFriendInfoModel request = ((PullDataInfoModel) reply.await()).getListAddFriends().get("13800000003");
		assertEquals(relationId, request.getRelationId());
		assertEquals("hi", request.getMsg());

		RequestImpl_IM.acceptFriend(ctx, reply.handler(), "13800000004", "pb", relationId, "");
		assertTrue(reply.await().isSuccess());
		// The send id 7 passed in comes back in the reply, so a send result can be matched to its
		// outgoing message.
		RequestImpl_IM.sendMsg(ctx, reply.handler(), "13800000003", "pa", "13800000004", 1, "hello 你好",
				"", "", 7, -1.0, -1.0);
		SendMsgInfoModel sent = reply.await();
		assertTrue(sent.isSuccess());
		assertEquals(7, sent.getSendMsgId());

		RequestImpl_IM.getFriendList(ctx, reply.handler(), "13800000004", "pb");
		List<FriendInfoModel> friends = reply.await().getLists();
		assertEquals("13800000003", friends.get(0).getAccount());
		assertEquals(1, friends.get(0).getStatus());
		RequestImpl_IM.getPullData(ctx, reply.handler(), "13800000004", "pb", 0, 0);
		PullDataInfoModel pulled = reply.await();
		// After accepting, the pull no longer lists the request, while the friend list shows the
		// sender with status 1 and the message arrives with its non-ASCII text intact.
		assertTrue(pulled.getListAddFriends().isEmpty());
		MsgInfoModel msg = pulled.getListMsgs().get(0);
		assertEquals("13800000003", msg.getAccount());
		assertEquals("hello 你好", msg.getContent());
	}

	@Test
	public void headAndSquarePicturesUpload() throws Exception {
		CallServer server = server();
		account("13800000005", "pw");
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// The 0xff byte checks that a value above 127 survives the upload unchanged.
		bao.write(new byte[] { 1, 2, 3, (byte) 0xff });
		RequestImpl.uploadHeadPic(ctx, reply.handler(), "13800000005", bao);
		String head = ((UploadPicInfoModel) reply.await()).getImage();
		assertArrayEquals(new byte[] { 1, 2, 3, (byte) 0xff }, server.state().uploads.get(head));
		assertEquals(head, server.state().account("13800000005").image);

		// Number and password go into preferences first, since uploadImage takes no password
		// argument.
		DomicallPreference.setNum(ctx, "13800000005");
		DomicallPreference.setPasswd(ctx, "pw");
		File file = new File(ctx.getCacheDir(), "pic.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 9, 8, 7, 0, (byte) 0x80 });
		out.close();
		RequestImpl_IM.uploadImage(ctx, reply.handler(), "13800000005", file.getAbsolutePath());
		String image = ((UploadImageModel) reply.await()).getImage();
		assertArrayEquals(new byte[] { 9, 8, 7, 0, (byte) 0x80 }, server.state().uploads.get(image));
	}

	@Test
	public void replyThatIsNotJsonGivesTheErrorParseModel() throws Exception {
		ResultHandler handler = reply.handler();
		// The body is not JSON, so the handler yields a failed LoginInfoModel flagged as a parse
		// failure instead of throwing.
		handler.sendMessage(handler.obtainMessage(8, "<html>502</html>"));
		BaseInfoModel model = reply.await();
		assertTrue(model instanceof LoginInfoModel);
		assertFalse(model.isSuccess());
		assertTrue(model.isParseFail());

		handler = reply.handler();
		// arg1 is 12 and the body empty; the failed result still carries 12 as its send id, so a
		// failed send can be matched to its message.
		handler.sendMessage(handler.obtainMessage(43, 12, -1, ""));
		SendMsgInfoModel failed = reply.await();
		assertFalse(failed.isSuccess());
		assertEquals(12, failed.getSendMsgId());
	}
}
