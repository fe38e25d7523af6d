package com.gallanor.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.gallanor.app.activity.MainActivity;
import com.gallanor.app.activity.ZengPinActivity;
import com.gallanor.app.demain.Good;
import com.gallanor.app.fragment.ZengPinFragment;
import com.gallanor.app.fragment.ZengPinTypeFragment;
import com.gallanor.pullrefresh.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GiveAndGetTest extends AppTestBase {

	@Test
	public void theOtherVersionGoodScreensOpenAndListOwnGoods() {
		String token = account("13600000009", "secret9", "小周");
		publish(token, "电饭煲", "510100");
		logInApp("13600000009", "secret9");
		ZengPinActivity zengPin = start(ZengPinActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZengPinActivity.class));
		GridView grid = ((PullToRefreshGridView) zengPin.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		idleUntil(() -> grid.getAdapter().getCount() == 1);
		assertEquals("电饭煲", ((Good) grid.getAdapter().getItem(0)).Name);

		MainActivity main = start(MainActivity.class);
		main.replaceFragment(R.id.main_frame, new ZengPinFragment());
		idleUntil(() -> MainScreenTest.shown(main) instanceof ZengPinFragment && MainScreenTest.findGrid(main).getAdapter().getCount() == 1);
		main.replaceFragment(R.id.main_frame, new ZengPinTypeFragment());
		idleUntil(() -> MainScreenTest.shown(main) instanceof ZengPinTypeFragment);
		assertEquals("赠品类别", ((android.widget.TextView) main.findViewById(R.id.head_title_tv)).getText().toString());
	}
}
