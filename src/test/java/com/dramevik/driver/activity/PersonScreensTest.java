/*
 * Exercises the driver's profile screens against the test server. These are the person centre,
 * viewing and editing personal data, completing a new driver's profile through its field checks
 * and car pickers, and saving a bank card. text() and type() read and fill fields by id, and
 * pick() opens a picker row's grid dialog and clicks an entry. Server lookups such as nameOf
 * confirm what was saved remotely, while SharePerUtils confirms what was stored locally. Screens
 * are started one at a time, and an edit screen's result is handed back to its caller by hand.
 */
package com.dramevik.driver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dramevik.driver.AppTestCase;
import com.dramevik.driver.R;
import com.dramevik.truck.entity.UserInfoEntity;
import com.dramevik.truck.util.SharePerUtils;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PersonScreensTest extends AppTestCase {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void personCenterShowsTheServersUserAndLeadsOn() throws Exception {
		loginAs(DRIVER);
		// A stale stored name proves the centre redraws from the server reply and overwrites local
		// storage instead of showing the cached user.
		UserInfoEntity stale = SharePerUtils.getUserInfo(context);
		stale.data.name = "旧名字";
		SharePerUtils.SaveUserInfo(context, stale);
		PersonCenterAct center = start(PersonCenterAct.class, new Intent());
		waitFor(() -> text(center, R.id.usename_tv).equals("张师傅"));
		assertEquals(DRIVER, text(center, R.id.phone_tv));
		assertEquals("已审核", text(center, R.id.status));
		assertEquals("张师傅", SharePerUtils.getUserInfo(context).data.name);

		// Each row is paired by index with the screen it must open.
		int[] rows = {R.id.person_info_rl, R.id.ka_rl, R.id.set_rl};
		Class<?>[] screens = {PersonInfoAct.class, BankInfoAct.class, SetAct.class};
		for (int i = 0; i < rows.length; i++) {
			center.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(center).getComponent().getClassName());
		}
	}

	@Test
	public void aReviewedProfileCannotBeEdited() throws Exception {
		loginAs(DRIVER);
		PersonInfoAct info = start(PersonInfoAct.class, new Intent());
		assertEquals("张师傅", text(info, R.id.p_usename_tv));
		assertEquals("9.6米", text(info, R.id.p_carlong_tv));
		// For this reviewed driver the save button is invisible and the notice shown; even a
		// forced click below must start nothing.
		assertEquals(View.INVISIBLE, info.findViewById(R.id.p_save_info_bt).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.p_attention_ll).getVisibility());
		info.findViewById(R.id.p_save_info_bt).performClick();
		assertNull(nextStarted(info));
	}

	@Test
	public void anEditedProfileIsSavedAndRedrawn() throws Exception {
		loginAs("13800000002");
		PersonInfoAct info = start(PersonInfoAct.class, new Intent());
		info.findViewById(R.id.p_save_info_bt).performClick();
		// The edit screen is started for a result, so its intent comes from the for-result queue;
		// tags "2" is what the info screen sends, while a new driver's completion uses tags "1".
		Intent edit = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("2", edit.getStringExtra("tags"));
		// Started by hand with that intent; the existing car type must already show.
		ModifyPersInfoAct modify = start(ModifyPersInfoAct.class, edit);
		assertEquals("厢式", text(modify, R.id.c_cartype_tv));
		type(modify, R.id.c_name_et, "王师傅");
		// c_woman_ll chooses female; pick() then takes entry 3 of the car type grid.
		modify.findViewById(R.id.c_woman_ll).performClick();
		assertEquals("冷藏", pick(modify, R.id.c_cartype_ll, 3));
		modify.findViewById(R.id.save_mod_info_bt).performClick();
		waitFor(modify::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(modify).getResultCode());
		assertEquals("王师傅", server.nameOf("13800000002"));

		// The result is delivered to the info screen by hand, and the screen must redraw name and
		// sex from it.
		Shadows.shadowOf(info).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals("王师傅", text(info, R.id.p_usename_tv));
		assertEquals("女", text(info, R.id.p_sex_tv));

		ModifyPersInfoAct again = start(ModifyPersInfoAct.class, edit);
		again.findViewById(R.id.save_mod_info_bt).performClick();
		waitFor(again::isFinishing);
		// Saving again without touching the picker must keep the car model key from the earlier
		// pick: position 3 gave key "4", as position 2 gives "3" in the last profile test.
		assertEquals("the car picked before stays", "4", server.carModelOf("13800000002"));
	}

	@Test
	public void aNewDriverCompletesTheProfileWithTheCarPickers() throws Exception {
		loginAs("13900000009");
		ModifyPersInfoAct modify = start(ModifyPersInfoAct.class, new Intent().putExtra("tags", "1"));
		assertEquals("完善个人资料", text(modify, R.id.title));
		// Each row is name, ID number, plate and the expected toast. Rows add one valid field at a
		// time, so each check is reached only once the ones before pass. Six characters break the
		// five-character name limit, and ten digits is neither 15 nor 18.
		String[][] checks = {
				{"", "", "", "您还有姓名未填写，请填写完毕再保存！"},
				{"王小二师傅大", "", "", "司机真实姓名最大长度为5个字符！"},
				{"王二", "", "", "您还有身份证号码未填写，请填写完毕再保存！"},
				{"王二", "1234567890", "", "请输入15位或18位的身份证号码"},
				{"王二", "110101199001011234", "", "您还有车牌号未填写，请填写完毕再保存！"},
				{"王二", "110101199001011234", "京B54321", "您还有车型未填写，请填写完毕再保存！"}};
		for (String[] check : checks) {
			type(modify, R.id.c_name_et, check[0]);
			type(modify, R.id.c_shenfen_et, check[1]);
			type(modify, R.id.c_carhao_et, check[2]);
			modify.findViewById(R.id.save_mod_info_bt).performClick();
			assertEquals(check[3], ShadowToast.getTextOfLatestToast());
		}

		// Car type and then car length are the last two checks; the length pick is drawn with a 米
		// suffix, so 6.8 shows as 6.8米.
		assertEquals("平板", pick(modify, R.id.c_cartype_ll, 2));
		assertEquals("平板", text(modify, R.id.c_cartype_tv));
		modify.findViewById(R.id.save_mod_info_bt).performClick();
		assertEquals("您还有车长未填写，请填写完毕再保存！", ShadowToast.getTextOfLatestToast());
		assertEquals("6.8", pick(modify, R.id.c_carlong_ll, 1));
		assertEquals("6.8米", text(modify, R.id.c_carlong_tv));
		// Choosing male completes the form; saving finishes the screen, opens the home screen and
		// stores status "1" locally.
		modify.findViewById(R.id.c_man_ll).performClick();
		modify.findViewById(R.id.save_mod_info_bt).performClick();
		waitFor(modify::isFinishing);
		assertEquals(HomeMainScreenActivity.class.getName(), nextStarted(modify).getComponent().getClassName());
		assertEquals("王二", server.nameOf("13900000009"));
		assertEquals("1", SharePerUtils.getUserInfo(context).data.status);
	}

	@Test
	public void aProfileIsCompletedWithoutAStoredOne() throws Exception {
		loginAs("13900000009");
		// With no stored user, saving must still write a new one: sex "2" for the female choice
		// and car model key "3" for type position 2.
		SharePerUtils.SaveUserInfo(context, null);
		ModifyPersInfoAct modify = start(ModifyPersInfoAct.class, new Intent().putExtra("tags", "1"));
		type(modify, R.id.c_name_et, "王二");
		type(modify, R.id.c_shenfen_et, "110101199001011234");
		type(modify, R.id.c_carhao_et, "京B54321");
		pick(modify, R.id.c_cartype_ll, 2);
		pick(modify, R.id.c_carlong_ll, 1);
		modify.findViewById(R.id.c_woman_ll).performClick();
		modify.findViewById(R.id.save_mod_info_bt).performClick();
		waitFor(modify::isFinishing);
		UserInfoEntity.UserDetail saved = SharePerUtils.getUserInfo(context).data;
		assertEquals("王二", saved.name);
		assertEquals("2", saved.sex);
		assertEquals("3", saved.car_model.key);
	}

	/** Picks from a row view recycled from the first entry, as a scrolled grid hands it; returns the row's label. */
	private static String pick(ModifyPersInfoAct modify, int row, int position) {
		modify.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.mygridview);
		// The grid's adapter may be set after the dialog shows, so the test waits for it before
		// building a row.
		waitFor(() -> grid.getAdapter() != null);
		// The view built for entry 0 is passed as convertView, so the adapter must rebind the
		// label for the wanted position instead of keeping entry 0's.
		View item = grid.getAdapter().getView(position, grid.getAdapter().getView(0, null, grid), grid);
		// Position doubles as the item id; the grid's click listener is what writes the choice
		// into the screen's field.
		grid.performItemClick(item, position, position);
		return ((TextView) item).getText().toString();
	}

	@Test
	public void bankCardNamesItsBankFromTheLeadingDigitsAndIsSaved() throws Exception {
		loginAs(DRIVER);
		BankInfoAct bank = start(BankInfoAct.class, new Intent());
		// An empty number is refused first, then a number whose leading digits match no known
		// bank.
		bank.findViewById(R.id.bankinfo_save_bt).performClick();
		assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
		type(bank, R.id.bankhao_et, "9999990000111122");
		bank.findViewById(R.id.bankinfo_save_bt).performClick();
		assertEquals("无法识别该银行卡，请核对卡号", ShadowToast.getTextOfLatestToast());

		// A recognised number fills the bank name as the text changes, before any save.
		type(bank, R.id.bankhao_et, "6228480000111122");
		waitFor(() -> text(bank, R.id.bankplace_name).equals("中国农业银行"));
		bank.findViewById(R.id.bankinfo_save_bt).performClick();
		// With the bank known, the missing branch is the next check; once it is filled, saving
		// finishes the screen and stores the card remotely and the bank name locally.
		assertEquals("请输入开户支行", ShadowToast.getTextOfLatestToast());
		type(bank, R.id.bankplace_et, "北京朝阳支行");
		bank.findViewById(R.id.bankinfo_save_bt).performClick();
		waitFor(bank::isFinishing);
		assertEquals("6228480000111122", server.bankCardOf(DRIVER));
		assertEquals("中国农业银行", SharePerUtils.getUserInfo(context).data.bank);
	}
}
