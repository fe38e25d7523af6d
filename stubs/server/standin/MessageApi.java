// Part of the stand-in API server (see ApiServer): a user's messages and notices, and private letters.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MessageApi {
	static class Letter {
		public int ID, FromUserID, ToUserID;
		public String Comment;
		transient long created;
		transient boolean read, deletedByFrom, deletedByTo;
	}

	static void register(final ApiServer server) {
		final List<Letter> letters = new ArrayList<>();
		// Messages a user has deleted from their own list, as "user:message".
		final Set<String> deleted = new HashSet<>();

		server.routes.put("message/getmymessagelist", call -> {
			ApiServer.User me = call.me();
			List<JSONObject> list = new ArrayList<>();
			for (GoodApi.Msg m : server.msgs) {
				GoodApi.Good good = GoodApi.good(server, m.GoodID);
				boolean toMe = m.MType == 2 ? m.ReplyUserID == me.ID : good.UserID == me.ID;
				if (toMe && m.SenderID != me.ID && !m.cancelled && !deleted.contains(me.ID + ":" + m.ID))
					list.add(GoodApi.msg(server, call, m));
			}
			// Notices about no good (from the secretary) stand among the messages; the rest are in getMySysMessage.
			for (Map<String, Object> notice : server.notices)
				if (notice.get("UserID").equals(me.ID) && notice.get("GoodID").equals(0) && !deleted.contains(me.ID + ":" + notice.get("ID")))
					list.add(new JSONObject(notice));
			list.sort((a, b) -> b.getIntValue("ID") - a.getIntValue("ID"));
			return GoodApi.page(list, call.intParam("lastid"), item -> item.getIntValue("ID"));
		});
		server.routes.put("message/getmysysmessage", call -> {
			ApiServer.User me = call.me();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> notice : server.notices)
				if (notice.get("UserID").equals(me.ID) && !deleted.contains(me.ID + ":" + notice.get("ID")))
					list.add(0, notice);
			return GoodApi.page(list, call.intParam("lastID"), notice -> (Integer) notice.get("ID"));
		});
		server.routes.put("message/delmessage", call -> {
			deleted.add(call.me().ID + ":" + call.intParam("msgid"));
			return null;
		});
		server.routes.put("privateletter/sendletter", call -> {
			ApiServer.User me = call.me();
			ApiServer.User to = server.userById(call.intParam("ToUserID"));
			if (to == null || to == me)
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "不能给该用户发私信");
			if (call.param("Comment").trim().isEmpty())
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "发送内容不能为空");
			Letter letter = new Letter();
			letter.ID = server.newId();
			letter.FromUserID = me.ID;
			letter.ToUserID = to.ID;
			letter.Comment = call.param("Comment");
			letter.created = System.currentTimeMillis();
			letters.add(letter);
			return null;
		});
		server.routes.put("privateletter/getletterlist", call -> {
			ApiServer.User me = call.me();
			Map<Integer, JSONObject> byUser = new LinkedHashMap<>();
			for (int i = letters.size() - 1; i >= 0; i--) {
				Letter l = letters.get(i);
				if (!visible(l, me.ID))
					continue;
				int other = l.FromUserID == me.ID ? l.ToUserID : l.FromUserID;
				JSONObject row = byUser.get(other);
				if (row == null) {
					ApiServer.User user = server.userById(other);
					row = new JSONObject();
					row.put("UserID", me.ID);
					row.put("AtUserID", other);
					row.put("AtUserSex", user.Sex);
					row.put("AtUserNickName", user.NickName);
					row.put("AtUserHeadLogo", user.HeadLogo);
					row.put("LastTime", ApiServer.time(l.created));
					row.put("LastTimeFriendStr", ApiServer.friendlyTime(l.created));
					row.put("Comment", l.Comment);
					row.put("NoReadNum", 0);
					byUser.put(other, row);
				}
				if (l.ToUserID == me.ID && !l.read)
					row.put("NoReadNum", row.getIntValue("NoReadNum") + 1);
			}
			return new ArrayList<>(byUser.values());
		});
		server.routes.put("privateletter/getrecordlist", call -> {
			ApiServer.User me = call.me();
			ApiServer.User other = server.userById(call.intParam("otherID"));
			if (other == null)
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "用户不存在");
			List<Object> list = new ArrayList<>();
			long last = 0;
			for (Letter l : letters) {
				boolean between = l.FromUserID == me.ID && l.ToUserID == other.ID || l.FromUserID == other.ID && l.ToUserID == me.ID;
				if (!between || !visible(l, me.ID) || (call.intParam("firstID") != 0 && l.ID >= call.intParam("firstID")))
					continue;
				if (l.ToUserID == me.ID)
					l.read = true;
				JSONObject item = (JSONObject) JSON.toJSON(l);
				item.put("UserID", me.ID);
				item.put("IsSend", l.FromUserID == me.ID);
				item.put("HeadLogo", server.userById(l.FromUserID).HeadLogo);
				list.add(item);
				last = l.created;
			}
			JSONObject record = new JSONObject();
			record.put("list", list);
			record.put("HasSend", !list.isEmpty());
			record.put("Lat", other.lat);
			record.put("Lon", other.lon);
			record.put("Distance", 1000 * ApiServer.distance(call.lat, call.lon, other.lat, other.lon));
			record.put("LastTimeFriendStr", last == 0 ? "" : ApiServer.friendlyTime(last));
			return record;
		});
		server.routes.put("privateletter/deleteletteruser", call -> {
			ApiServer.User me = call.me();
			int other = call.intParam("userId");
			for (Letter l : letters) {
				if (l.FromUserID == me.ID && l.ToUserID == other)
					l.deletedByFrom = true;
				if (l.ToUserID == me.ID && l.FromUserID == other)
					l.deletedByTo = true;
			}
			return null;
		});
	}

	private static boolean visible(Letter letter, int userId) {
		return letter.FromUserID == userId ? !letter.deletedByFrom : letter.ToUserID == userId && !letter.deletedByTo;
	}
}
