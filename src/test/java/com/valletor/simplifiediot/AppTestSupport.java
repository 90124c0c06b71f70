/*
 * Helpers shared by the Robolectric tests. pointWifiAtThisMachine sets the shadow Wi-Fi manager to
 * a given SSID and to DHCP values that are all this machine. startCloud runs CloudStandIn on a
 * temporary copy of stubs/servers/data and rewrites UrlUtil's static URLs to its port. idleUntil
 * alternates 20 ms of paused main-looper time with 20 ms of real sleep, so socket threads get wall
 * time and the looper then dispatches what they posted.
 */
package com.valletor.simplifiediot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.valletor.simplifiediot.net.UrlUtil;

import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.CloudStandIn;

/**
 * Points the phone at this machine and lets the paused main looper (and its clock) run while
 * socket threads work.
 */
public final class AppTestSupport {

	private static final int LOCALHOST = 0x0100007F; // 127.0.0.1, DhcpInfo's byte order

	private AppTestSupport() {
	}

	public static void pointWifiAtThisMachine(String ssid) {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo info = new DhcpInfo();
		info.ipAddress = LOCALHOST;
		info.gateway = LOCALHOST;
		// A netmask of all ones limits the subnet to this single address.
		info.netmask = 0xFFFFFFFF;
		shadowOf(wm).setDhcpInfo(info);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSSID(ssid);
		shadowOf(wm).setConnectionInfo(wifiInfo);
	}

	/** Starts the cloud stand-in on a copy of its data and points UrlUtil at it. */
	public static CloudStandIn startCloud() throws Exception {
		// Each call gets its own temporary copy, so stubs/servers/data itself is never handed to
		// the server.
		Path dir = Files.createTempDirectory("cloud");
		Path src = Paths.get("stubs/servers/data");
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Files.walk yields the root first and parents before their children, so
				// directories exist before their files are copied. The root relativizes to "" and
				// resolves to dir itself. REPLACE_EXISTING lets that first copy land on the
				// existing empty temporary directory.
				Files.copy(p, dir.resolve(src.relativize(p).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
		CloudStandIn cloud = CloudStandIn.start(0, dir);
		// The URLs are built from cloud.port(), not from the 0 passed to start.
		String base = "http://127.0.0.1:" + cloud.port() + "/";
		// These are static fields, so they keep pointing at this server for the rest of the JVM's
		// life.
		UrlUtil.URL_HOME = base + "api.php/";
		UrlUtil.URL_IMG_PREFIX = base + "Public/Device/";
		UrlUtil.URL_UPDATE = base + "Public/Update/update.apk";
		return cloud;
	}

	/** Runs the main looper until cond holds or ms pass; returns cond. */
	public static boolean idleUntil(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// cond is read again for the result, so a condition that turns true right at the
			// deadline still counts.
			if (cond.getAsBoolean() || System.currentTimeMillis() > end) {
				return cond.getAsBoolean();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early with the condition's current value.
				return cond.getAsBoolean();
			}
		}
	}

	public static void idleFor(long ms) {
		// A condition that is never true just runs the looper, in 20 ms steps, for about ms
		// milliseconds of wall time.
		idleUntil(() -> false, ms);
	}
}
