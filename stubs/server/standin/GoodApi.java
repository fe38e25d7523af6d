// Part of the stand-in API server (see ApiServer): goods and their life (published, asked, given, rated,
// cancelled, deleted), messages on goods, ratings, reports and a user's counts.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * In these routes publishgood creates a good at Status 1 and givegood moves it to 2 with a getter.
 * cancelgivegood or cancelgetgood bring it back to 1 until the relevant side has rated, and
 * deletegood sets 0 from any status but 2. Messages, comments and notices refer to goods by ID in
 * ApiServer's shared lists.
 */
class GoodApi {
	static final int PAGE = 10;

	static class Good {
		public int ID, UserID, GetTypeID, CategoryID;
		/** 0 deleted, 1 being given, 2 given. */
		public int Status = 1;
		public String Name, Description, Logo, ImageList, GetAddress, GetCityCode, GetTypeName;
		public double GetLon, GetLat;
		/**
		 * These fields are transient, so they are never sent. created feeds the time fields, and
		 * getterId is the user the good was given to, or 0 when nobody; ownerRated and getterRated
		 * mark who has rated, and each one blocks the other side's cancel.
		 */
		transient long created;
		transient int getterId;
		transient boolean ownerRated, getterRated;
	}

	/** An ask (MType 1) or a reply (MType 2) on a good. MsgStatus 1 marks the ask the good went to. */
	static class Msg {
		public int ID, GoodID, SenderID, MType, ReplyUserID, MsgStatus;
		public String Content;
		/**
		 * Cancelled asks stay in the list but are left out of detail lists, activeAsk and the
		 * counts of getonemessage.
		 */
		transient long created;
		transient boolean cancelled;
	}

	static class Comment {
		public int ID, UserID, GoodID, StarNum;
		public String Remark, Images;
		/**
		 * The other party of the good: the getter when the owner rates, the owner when the getter
		 * rates; comment/getlist filters on it.
		 */
		transient int aboutUserId;
		transient long created;
	}

	static void register(final ApiServer server) {
		server.routes.put("good/getnearbycitycode", call -> {
			List<Good> found = new ArrayList<>();
			// Only goods with Status 1 are listed; the special code tested first matches every
			// city, and any other code must equal GetCityCode exactly.
			String city = call.param("cityCode");
			for (Good g : server.goods)
				if (g.Status == 1 && ("000000".equals(city) || city.equals(g.GetCityCode)))
					found.add(g);
			Comparator<Good> byDistance = Comparator.comparingDouble(g -> ApiServer.distance(call.lat, call.lon, g.GetLat, g.GetLon));
			// sort=2 orders by GetTypeID and then distance, and any other sort orders by distance
			// from the caller's position alone; paging by lastid runs on this sorted order.
			Collections.sort(found, call.intParam("sort") == 2 ? Comparator.comparingInt((Good g) -> g.GetTypeID).thenComparing(byDistance) : byDistance);
			return goods(server, call, page(found, call.intParam("lastid"), g -> g.ID));
		});
		server.routes.put("good/getneargoodlist", call -> {
			List<Good> found = new ArrayList<>();
			for (Good g : server.goods)
				if (g.Status == 1)
					found.add(g);
			Collections.sort(found, Comparator.comparingDouble(g -> ApiServer.distance(call.lat, call.lon, g.GetLat, g.GetLon)));
			return goods(server, call, page(found, call.intParam("lastid"), g -> g.ID));
		});
		// A deleted good is still found and answered, with DetailStatus 0. MsgList keeps
		// server.msgs order, in which msgreply has put replies under their ask, and leaves
		// cancelled asks out.
		server.routes.put("good/getgooddetail", call -> {
			Good good = good(server, call.intParam("goodid"));
			JSONObject detail = good(server, call, good);
			ApiServer.User owner = server.userById(good.UserID);
			detail.put("Mobile", owner.Mobile);
			detail.put("DetailStatus", detailStatus(server, good, call.user));
			List<Object> msgs = new ArrayList<>();
			for (Msg m : server.msgs)
				if (m.GoodID == good.ID && !m.cancelled)
					msgs.add(msg(server, call, m));
			detail.put("MsgList", msgs);
			return detail;
		});
		server.routes.put("good/publishgood", call -> {
			Good good = new Good();
			// The id is drawn before me() and fill check the call, so a refused publish still uses
			// up an id.
			good.ID = server.newId();
			good.UserID = call.me().ID;
			good.created = System.currentTimeMillis();
			fill(good, call);
			server.goods.add(good);
			return String.valueOf(good.ID);
		});
		server.routes.put("good/updategood", call -> {
			Good good = ownGood(server, call, call.intParam("ID"));
			// fill replaces every field it sets from this call alone, and Status is not looked at,
			// so the good keeps its state.
			fill(good, call);
			return String.valueOf(good.ID);
		});
		server.routes.put("good/deletegood", call -> {
			Good good = ownGood(server, call, call.intParam("goodid"));
			if (good.Status == 2)
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "已赠送的赠品不能删除");
			// Status 0 hides the good from every list and count but keeps it in server.goods,
			// where getgooddetail still finds it.
			good.Status = 0;
			return null;
		});
		server.routes.put("good/freegetgood", call -> {
			ApiServer.User me = call.me();
			Good good = good(server, call.intParam("goodID"));
			// Checks run in this order: the good must be live, must not be the caller's own, and
			// must not already have an uncancelled ask by the caller. The ask text comes from the
			// content parameter, and the owner gets a notice.
			if (good.Status != 1)
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "该赠品已失效");
			if (good.UserID == me.ID)
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "不能领取自己的赠品");
			if (activeAsk(server, good.ID, me.ID) != null)
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "你已经领取过了");
			Msg ask = addMsg(server, good.ID, me.ID, 1, call.param("content"));
			notify(server, good.UserID, good.ID, me.NickName + "想要你的赠品「" + good.Name + "」：" + ask.Content);
			return null;
		});
		server.routes.put("good/cancelgetgood", call -> {
			ApiServer.User me = call.me();
			Msg ask = msg(server, call.intParam("msgID"));
			Good good = good(server, ask.GoodID);
			if (ask.SenderID != me.ID || ask.MType != 1)
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "只能取消自己的领取");
			// The gift is undone only when this caller is the getter of a given good, and only
			// until the owner has rated; otherwise just the ask is withdrawn.
			if (good.Status == 2 && good.getterId == me.ID) {
				if (good.ownerRated)
					throw new ApiServer.Refusal(ApiServer.MESSAGE, "赠送者已确认，不能取消");
				good.Status = 1;
				good.getterId = 0;
			}
			ask.cancelled = true;
			ask.MsgStatus = 0;
			notify(server, good.UserID, good.ID, me.NickName + "取消了领取「" + good.Name + "」" + reason(call));
			return null;
		});
		server.routes.put("good/givegood", call -> {
			Msg ask = msg(server, call.intParam("msgid"));
			Good good = ownGood(server, call, ask.GoodID);
			if (good.Status != 1 || ask.MType != 1 || ask.cancelled)
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "该赠品不能赠送");
			good.Status = 2;
			good.getterId = ask.SenderID;
			// MsgStatus is whatever status the owner's client sends, or 0 if it sends none;
			// getonemessage counts an uncancelled ask with MsgStatus 0 in FreezeIntegral, so only
			// a non-zero value takes it out of that count.
			ask.MsgStatus = call.intParam("status");
			notify(server, ask.SenderID, good.ID, "「" + good.Name + "」已赠送给你");
			return null;
		});
		server.routes.put("good/cancelgivegood", call -> {
			Good good = ownGood(server, call, call.intParam("goodID"));
			if (good.Status != 2 || good.getterRated)
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "该赠品不能取消赠送");
			Msg ask = activeAsk(server, good.ID, good.getterId);
			if (ask != null)
				ask.MsgStatus = 0;
			// notify runs before getterId is reset below, so the notice reaches the former getter
			// rather than user 0.
			notify(server, good.getterId, good.ID, "「" + good.Name + "」的赠送已取消" + reason(call));
			good.Status = 1;
			good.getterId = 0;
			return null;
		});
		server.routes.put("good/msgreply", call -> {
			ApiServer.User me = call.me();
			Msg to = msg(server, call.intParam("msgid"));
			if (call.param("msg").trim().isEmpty())
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "请填写回复内容");
			Msg reply = addMsg(server, to.GoodID, me.ID, 2, call.param("msg"));
			reply.ReplyUserID = to.SenderID;
			// A reply stands under the message it answers, after the replies already there.
			server.msgs.remove(reply);
			int at = server.msgs.indexOf(to) + 1;
			while (at < server.msgs.size() && server.msgs.get(at).MType == 2)
				at++;
			server.msgs.add(at, reply);
			return null;
		});
		server.routes.put("good/mygoodlist", call -> {
			// userID 0 means the caller, so me() refuses without a token. Inserting at 0 reverses
			// server.goods, which is in publishing order, so the newest good comes first; given
			// goods are listed, deleted ones are not.
			int userId = call.intParam("userID") == 0 ? call.me().ID : call.intParam("userID");
			List<Good> found = new ArrayList<>();
			for (Good g : server.goods)
				if (g.UserID == userId && g.Status != 0)
					found.add(0, g);
			return goods(server, call, page(found, call.intParam("lastid"), g -> g.ID));
		});
		server.routes.put("good/myfreegetlist", call -> {
			int userId = call.intParam("userID") == 0 ? call.me().ID : call.intParam("userID");
			List<Good> found = new ArrayList<>();
			for (Good g : server.goods)
				if (g.Status == 2 && g.getterId == userId)
					found.add(0, g);
			return goods(server, call, page(found, call.intParam("lastid"), g -> g.ID));
		});
		server.routes.put("comment/comment", call -> {
			ApiServer.User me = call.me();
			Good good = good(server, call.intParam("GoodID"));
			Comment comment = new Comment();
			// Only the owner and the getter of a given good may rate, each once; the flag set
			// below also stops the other side from cancelling (see cancelgetgood and
			// cancelgivegood).
			if (good.Status != 2 || (me.ID != good.UserID && me.ID != good.getterId))
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "不能评价该赠品");
			if (me.ID == good.UserID ? good.ownerRated : good.getterRated)
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "你已经评价过了");
			if (me.ID == good.UserID)
				good.ownerRated = true;
			else
				good.getterRated = true;
			comment.ID = server.newId();
			comment.UserID = me.ID;
			comment.aboutUserId = me.ID == good.UserID ? good.getterId : good.UserID;
			comment.GoodID = good.ID;
			comment.StarNum = call.intParam("StarNum");
			comment.Remark = call.param("Remark");
			comment.Images = call.param("Images");
			comment.created = System.currentTimeMillis();
			server.comments.add(comment);
			notify(server, comment.aboutUserId, good.ID, me.NickName + "评价了你");
			return null;
		});
		server.routes.put("comment/getlist", call -> {
			int userId = call.intParam("UserID") == 0 ? call.me().ID : call.intParam("UserID");
			// Type 1 lists comments the user wrote, and any other Type lists those about the user,
			// newest first.
			boolean byUser = call.intParam("Type") == 1;
			List<Comment> found = new ArrayList<>();
			for (Comment c : server.comments)
				if ((byUser ? c.UserID : c.aboutUserId) == userId)
					found.add(0, c);
			List<Object> list = new ArrayList<>();
			for (Comment c : page(found, call.intParam("LastID"), c -> c.ID)) {
				JSONObject item = (JSONObject) JSON.toJSON(c);
				item.put("HeadLogo", server.userById(c.UserID).HeadLogo);
				item.put("CreateTime", ApiServer.time(c.created));
				item.put("CreateTimeFriendStr", ApiServer.friendlyTime(c.created));
				list.add(item);
			}
			return list;
		});
		server.routes.put("report/report", call -> {
			ApiServer.User me = call.me();
			// Only the reason text is checked; the target id and Type are stored as sent, without
			// looking the target up.
			if (call.param("Comment").trim().isEmpty())
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "请选择举报原因");
			Map<String, Object> report = new LinkedHashMap<>();
			report.put("UserID", me.ID);
			report.put("UOrGID", call.intParam("UOrGID"));
			report.put("Type", call.intParam("Type"));
			report.put("Comment", call.param("Comment"));
			server.reports.add(report);
			return null;
		});
		server.routes.put("user/getonemessage", call -> {
			ApiServer.User user = call.intParam("userID") == 0 ? call.me() : server.userById(call.intParam("userID"));
			if (user == null)
				throw new ApiServer.Refusal(ApiServer.MESSAGE, "用户不存在");
			JSONObject info = (JSONObject) JSON.toJSON(user);
			// published leaves out deleted goods but counts given ones.
			int published = 0, got = 0, given = 0, asking = 0, byUser = 0, aboutUser = 0, stars = 0;
			for (Good g : server.goods) {
				if (g.UserID == user.ID && g.Status != 0)
					published++;
				if (g.UserID == user.ID && g.Status == 2)
					given++;
				if (g.Status == 2 && g.getterId == user.ID)
					got++;
			}
			for (Msg m : server.msgs)
				if (m.SenderID == user.ID && m.MType == 1 && !m.cancelled && m.MsgStatus == 0)
					asking++;
			for (Comment c : server.comments) {
				if (c.UserID == user.ID)
					byUser++;
				if (c.aboutUserId == user.ID) {
					aboutUser++;
					stars += c.StarNum;
				}
			}
			info.put("GoodNumber", published);
			info.put("GetGoodNumber", got);
			// Integral carries the number of goods given away, and FreezeIntegral the user's live
			// asks not yet marked chosen (MsgStatus 0).
			info.put("Integral", given);
			info.put("FreezeIntegral", asking);
			// CommentNumber and ComentNumberAtMe both count comments about the user;
			// ComentNumberAtTa counts those the user wrote.
			info.put("CommentNumber", aboutUser);
			info.put("ComentNumberAtMe", aboutUser);
			info.put("ComentNumberAtTa", byUser);
			// The average of the stars received, so 4 and 5 give 4.5; with none it gives 0 instead
			// of the NaN that 0/0 gives in float.
			info.put("StarLevel", aboutUser == 0 ? 0 : (float) stars / aboutUser);
			return info;
		});
	}

	/**
	 * What the viewer may do with a good, as the detail screen reads it: 0 gone, 1 may ask, 2 owner
	 * giving, 3 owner gave, 4 owner to rate, 5 owner done, 6 getter to rate, 7 getter done, 8 asked,
	 * 10 getter to rate once the owner has confirmed (no cancel).
	 */
	static int detailStatus(ApiServer server, Good good, ApiServer.User viewer) {
		// For example, a given good seen by its owner after only the getter has rated gives 4, and
		// seen by the getter after only the owner has rated gives 10. Anyone else, or a viewer not
		// logged in, sees 0 once the good is given.
		if (good.Status == 0)
			return 0;
		boolean owner = viewer != null && viewer.ID == good.UserID;
		if (good.Status == 1) {
			if (owner)
				return 2;
			return viewer != null && activeAsk(server, good.ID, viewer.ID) != null ? 8 : 1;
		}
		if (owner)
			return good.ownerRated ? 5 : good.getterRated ? 4 : 3;
		if (viewer != null && viewer.ID == good.getterId)
			return good.getterRated ? 7 : good.ownerRated ? 10 : 6;
		return 0;
	}

	/**
	 * Finds deleted goods too, so each caller checks Status where it matters.
	 */
	static Good good(ApiServer server, int id) throws ApiServer.Refusal {
		for (Good g : server.goods)
			if (g.ID == id)
				return g;
		throw new ApiServer.Refusal(ApiServer.MESSAGE, "赠品不存在");
	}

	/**
	 * The good is looked up before me(), so an unknown id is refused as missing even without a
	 * login; after that only the owner gets past.
	 */
	private static Good ownGood(ApiServer server, ApiServer.Call call, int id) throws ApiServer.Refusal {
		Good good = good(server, id);
		if (good.UserID != call.me().ID)
			throw new ApiServer.Refusal(ApiServer.MESSAGE, "这不是你的赠品");
		return good;
	}

	private static Msg msg(ApiServer server, int id) throws ApiServer.Refusal {
		for (Msg m : server.msgs)
			if (m.ID == id)
				return m;
		throw new ApiServer.Refusal(ApiServer.MESSAGE, "留言不存在");
	}

	/**
	 * Gives the first live ask of that user on that good, in list order. It ignores MsgStatus, so
	 * a chosen ask still counts, which is how freegetgood refuses a second ask.
	 */
	static Msg activeAsk(ApiServer server, int goodId, int userId) {
		for (Msg m : server.msgs)
			if (m.GoodID == goodId && m.SenderID == userId && m.MType == 1 && !m.cancelled)
				return m;
		return null;
	}

	/**
	 * Appends at the end, with MsgStatus and ReplyUserID left at 0; msgreply moves replies
	 * afterwards.
	 */
	private static Msg addMsg(ApiServer server, int goodId, int senderId, int type, String content) {
		Msg msg = new Msg();
		msg.ID = server.newId();
		msg.GoodID = goodId;
		msg.SenderID = senderId;
		msg.MType = type;
		msg.Content = content;
		msg.created = System.currentTimeMillis();
		server.msgs.add(msg);
		return msg;
	}

	/**
	 * All three time fields come from now, so the friendly form stored is always the just-now
	 * text.
	 */
	static void notify(ApiServer server, int userId, int goodId, String content) {
		Map<String, Object> notice = new LinkedHashMap<>();
		long now = System.currentTimeMillis();
		notice.put("ID", server.newId());
		notice.put("UserID", userId);
		notice.put("GoodID", goodId);
		notice.put("Content", content);
		notice.put("CreateTime", ApiServer.time(now));
		notice.put("CreateTimeStr", ApiServer.time(now));
		notice.put("CreateTimeFriendStr", ApiServer.friendlyTime(now));
		server.notices.add(notice);
	}

	/**
	 * With msg set to too far this gives a full-width colon followed by too far; with no msg,
	 * nothing is appended.
	 */
	private static String reason(ApiServer.Call call) {
		return call.param("msg").isEmpty() ? "" : "：" + call.param("msg");
	}

	/**
	 * All checks come before any assignment, so a refused update leaves the good as it was; fields
	 * absent from the call become empty or 0.
	 */
	private static void fill(Good good, ApiServer.Call call) throws ApiServer.Refusal {
		if (call.param("Name").trim().isEmpty() || call.param("Logo").isEmpty())
			throw new ApiServer.Refusal(ApiServer.MESSAGE, "请填写名称并上传图片");
		good.Name = call.param("Name");
		good.Description = call.param("Description");
		good.Logo = call.param("Logo");
		good.ImageList = call.param("ImageList");
		good.GetLon = ApiServer.parseDouble(call.param("GetLon"));
		good.GetLat = ApiServer.parseDouble(call.param("GetLat"));
		good.GetAddress = call.param("GetAddress");
		good.GetCityCode = call.param("GetCityCode");
		good.GetTypeID = call.intParam("GetTypeID");
		good.GetTypeName = call.param("GetTypeName");
	}

	/** The items after the one whose ID is lastId (all from the start for 0), at most a page. */
	static <T> List<T> page(List<T> items, int lastId, ToIntFunction<T> id) {
		// With IDs [9, 7, 5, 3], lastId 7 gives from 2 and so [5, 3]; a lastId that is not found
		// leaves from at 0, which returns the first page again.
		int from = 0;
		for (int i = 0; lastId != 0 && i < items.size(); i++)
			if (id.applyAsInt(items.get(i)) == lastId)
				from = i + 1;
		return items.subList(from, Math.min(items.size(), from + PAGE));
	}

	private static List<Object> goods(ApiServer server, ApiServer.Call call, List<Good> goods) {
		List<Object> list = new ArrayList<>();
		for (Good g : goods)
			list.add(good(server, call, g));
		return list;
	}

	/**
	 * JSON.toJSON takes the public fields (transient ones skipped), and the owner's name, logo and
	 * sex are added. Distance is in metres from the caller, so 1.2 km gives 1200.0.
	 */
	private static JSONObject good(ApiServer server, ApiServer.Call call, Good good) {
		JSONObject item = (JSONObject) JSON.toJSON(good);
		ApiServer.User owner = server.userById(good.UserID);
		item.put("NickName", owner.NickName);
		item.put("HeaderLogo", owner.HeadLogo);
		item.put("Sex", owner.Sex);
		item.put("Distance", 1000 * ApiServer.distance(call.lat, call.lon, good.GetLat, good.GetLon));
		item.put("CreateTime", ApiServer.time(good.created));
		item.put("CreateTimeStr", ApiServer.time(good.created));
		item.put("CreateTimeFriendStr", ApiServer.friendlyTime(good.created));
		return item;
	}

	static JSONObject msg(ApiServer server, ApiServer.Call call, Msg msg) {
		JSONObject item = (JSONObject) JSON.toJSON(msg);
		ApiServer.User sender = server.userById(msg.SenderID);
		Good good = server.goods.stream().filter(g -> g.ID == msg.GoodID).findFirst().get();
		item.put("SenderName", sender.NickName);
		item.put("SenderLogo", sender.HeadLogo);
		item.put("SenderMobile", sender.Mobile);
		item.put("SenderSex", sender.Sex);
		// For an ask the receiver is the good's owner; for a reply it is the author of the message
		// answered, whose name is also added.
		item.put("ReceiverID", msg.MType == 2 ? msg.ReplyUserID : good.UserID);
		if (msg.MType == 2)
			item.put("ReplyUserName", server.userById(msg.ReplyUserID).NickName);
		item.put("Distance", 1000 * ApiServer.distance(call.lat, call.lon, good.GetLat, good.GetLon));
		item.put("CreateTime", ApiServer.time(msg.created));
		item.put("CreateTimeStr", ApiServer.time(msg.created));
		item.put("CreateTimeFriendStr", ApiServer.friendlyTime(msg.created));
		return item;
	}
}
