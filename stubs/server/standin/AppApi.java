// Part of the stand-in API server (see ApiServer): regions, settings and the app's installs and versions.
package standin;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class AppApi {
	static final String APP_FILE = "gallanor.apk";

	static void register(final ApiServer server) {
		final Set<String> installs = new HashSet<>();
		// The file offered for download: a stand-in package of 200 KB, so that progress shows.
		server.uploads.put(APP_FILE, new byte[200 * 1024]);
		server.routes.put("region/getregionlist", call -> server.data.getJSONArray("regions"));
		server.routes.put("app/appinstall", call -> {
			installs.add(call.device);
			server.log("installed on device %s (%d devices)", call.device, installs.size());
			return null;
		});
		server.routes.put("app/appupgrade", call -> {
			String offered = server.data.getString("appVersion");
			Map<String, Object> upgrade = new LinkedHashMap<>();
			upgrade.put("IsNeedUpdate", compareVersions(call.version, offered) < 0);
			upgrade.put("Version", offered);
			upgrade.put("Description", server.data.getString("appDescription"));
			upgrade.put("DownloadUrl", server.fileUrl(APP_FILE));
			return upgrade;
		});
		server.routes.put("config/getconfigresource", call -> {
			int version = server.data.getIntValue("configVersion");
			Map<String, Object> resources = new LinkedHashMap<>();
			resources.put("Version", version);
			resources.put("IsNeedUpdate", call.intParam("clientVersion") < version);
			resources.put("List", server.data.getJSONArray("config"));
			return resources;
		});
	}

	/** Compares dotted versions number by number; a missing version is the oldest. */
	static int compareVersions(String a, String b) {
		if (a == null || a.isEmpty())
			return -1;
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q)
				return Integer.compare(p, q);
		}
		return 0;
	}
}
