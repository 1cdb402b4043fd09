/*
 * Stand-in for a ShareSDK platform. authorize() stands for the user approving on the platform's
 * app: the platform becomes valid with a user id and token made then. share() completes on a valid
 * platform and fails with {"ret":-23} on one not authorized.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	public static class ShareParams {
		public String title;
		public String titleUrl;
		public String text;
		public String url;
		public String imageUrl;
		public String comment;
		public String site;
		public String siteUrl;
		public int shareType;
	}

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored here; in ShareSDK, passing true turns off signing in through the platform's own app.
	 */
	public void SSOSetting(boolean disabled) {
	}

	public void authorize() {
		db.userId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
		db.token = UUID.randomUUID().toString();
		if (listener != null) {
			listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
		}
	}

	public void share(ShareParams params) {
		if (listener == null) {
			return;
		}
		if (isValid()) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		} else {
			listener.onError(this, ACTION_SHARE, new Throwable("{\"ret\":-23}"));
		}
	}

	public boolean isValid() {
		return db.token != null;
	}

	public PlatformDb getDb() {
		return db;
	}
}
