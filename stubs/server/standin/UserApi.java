// Part of the stand-in API server (see ApiServer): accounts, SMS codes, uploads and feedback.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class UserApi {
	/** A code sent to a mobile: what sendMobileCode hands back is the token that names it. */
	static class Code {
		String mobile, code;
		int type;
	}

	static void register(final ApiServer server) {
		final Map<String, Code> codes = new HashMap<>();
		final List<Map<String, Object>> feedback = new ArrayList<>();
		final Random random = new Random();

		server.routes.put("user/login", call -> {
			ApiServer.User user = server.userByMobile(call.param("Mobile"));
			if (user == null || !user.pwd.equals(call.param("Pwd")))
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "手机号或密码错误");
			user.token = UUID.randomUUID().toString();
			return userInfo(user);
		});
		server.routes.put("user/sendmobilecode", call -> {
			String mobile = call.param("mobile");
			int type = call.intParam("type");
			if (!mobile.matches("1\\d{10}"))
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "手机号码不正确");
			if (type == 1 && server.userByMobile(mobile) != null)
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "该手机号已注册");
			if (type == 2 && server.userByMobile(mobile) == null)
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "该手机号未注册");
			Code code = new Code();
			code.mobile = mobile;
			code.type = type;
			code.code = String.format("%06d", random.nextInt(1000000));
			String token = UUID.randomUUID().toString();
			codes.put(token, code);
			server.log("SMS to %s: code %s", mobile, code.code);
			return token;
		});
		server.routes.put("user/validatemobilecode", call -> {
			checkCode(codes, call.param("verifyCodeToken"), call.param("mobileCode"), null);
			return null;
		});
		server.routes.put("user/reg", call -> {
			String mobile = call.param("Mobile");
			checkCode(codes, call.param("VerifyCodeToken"), call.param("MobileCode"), mobile);
			checkNewPassword(call);
			if (server.userByMobile(mobile) != null)
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "该手机号已注册");
			if (call.param("NickName").isEmpty())
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "请填写昵称");
			ApiServer.User user = new ApiServer.User();
			user.ID = server.newId();
			user.Mobile = mobile;
			user.pwd = call.param("Pwd");
			user.NickName = call.param("NickName");
			user.HeadLogo = call.param("HeadLogo");
			user.Sex = call.intParam("Sex");
			server.users.add(user);
			GoodApi.notify(server, user.ID, 0, "欢迎来到来拿！在这里送出闲置、领取赠品，有事找小秘书。");
			codes.remove(call.param("VerifyCodeToken"));
			return null;
		});
		server.routes.put("user/forgetuserpwd", call -> {
			String mobile = call.param("Mobile");
			checkCode(codes, call.param("VerifyCodeToken"), call.param("MobileCode"), mobile);
			checkNewPassword(call);
			ApiServer.User user = server.userByMobile(mobile);
			if (user == null)
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "该手机号未注册");
			user.pwd = call.param("Pwd");
			user.token = null;
			codes.remove(call.param("VerifyCodeToken"));
			return null;
		});
		server.routes.put("user/updateuserpwd", call -> {
			ApiServer.User user = call.me();
			if (!user.pwd.equals(call.param("OriginalPwd")))
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "原密码不正确");
			checkNewPassword(call);
			user.pwd = call.param("Pwd");
			user.token = null;
			return userInfo(user);
		});
		server.routes.put("user/updateusermsg", call -> {
			ApiServer.User user = call.me();
			if (call.params.containsKey("NickName") && !call.param("NickName").isEmpty())
				user.NickName = call.param("NickName");
			if (call.params.containsKey("HeadLogo") && !call.param("HeadLogo").isEmpty())
				user.HeadLogo = call.param("HeadLogo");
			if (call.params.containsKey("Sex"))
				user.Sex = call.intParam("Sex");
			return userInfo(user);
		});
		server.routes.put("user/loginout", call -> {
			call.me().token = null;
			return null;
		});
		server.routes.put("user/setswitch", call -> {
			ApiServer.User user = call.me();
			boolean open = Boolean.parseBoolean(call.param("Open"));
			if (call.intParam("Type") == 1)
				user.noticesOn = open;
			else
				user.lettersOn = open;
			return null;
		});
		server.routes.put("fileupload/savefile", call -> {
			byte[] file = call.files.get("FileData");
			if (file == null || file.length == 0)
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "请选择文件");
			String name = call.param("Type") + "_" + server.newId() + ".jpg";
			server.uploads.put(name, file);
			return server.fileUrl(name);
		});
		server.routes.put("feedback/add", call -> {
			ApiServer.User user = call.me();
			if (call.param("content").trim().isEmpty())
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "请填写反馈内容");
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("UserID", user.ID);
			item.put("Content", call.param("content"));
			item.put("CreateTime", ApiServer.time(System.currentTimeMillis()));
			item.put("IsBack", false);
			feedback.add(item);
			return null;
		});
		server.routes.put("feedback/getmylist", call -> {
			int me = call.me().ID;
			List<Map<String, Object>> mine = new ArrayList<>();
			for (Map<String, Object> item : feedback)
				if (item.get("UserID").equals(me))
					mine.add(item);
			return mine;
		});
	}

	static Map<String, Object> userInfo(ApiServer.User user) {
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("ID", user.ID);
		info.put("Token", user.token);
		info.put("NickName", user.NickName);
		info.put("HeadLogo", user.HeadLogo);
		info.put("Sex", user.Sex);
		info.put("Mobile", user.Mobile);
		return info;
	}

	private static void checkCode(Map<String, Code> codes, String token, String typed, String mobile) throws ApiServer.Refusal {
		Code code = codes.get(token);
		if (code == null || !code.code.equals(typed) || (mobile != null && !code.mobile.equals(mobile)))
			throw new ApiServer.Refusal(ApiServer.MESSAGE, "验证码不正确");
	}

	private static void checkNewPassword(ApiServer.Call call) throws ApiServer.Refusal {
		String pwd = call.param("Pwd");
		if (pwd.length() < 6 || pwd.length() > 15)
			throw new ApiServer.Refusal(ApiServer.MESSAGE, "密码长度6-15位");
		if (!pwd.equals(call.param("ConfirmPwd")))
			throw new ApiServer.Refusal(ApiServer.MESSAGE, "两次输入的密码不一致");
	}
}
