package com.gallanor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gallanor.app.activity.LoginActivity;
import com.gallanor.app.activity.WelComeActivity;

import org.junit.Test;

import java.time.Duration;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstRunLandsOnLogin() {
		WelComeActivity welcome = start(WelComeActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = nextStarted(welcome);
		System.out.println("landed on " + next.getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
