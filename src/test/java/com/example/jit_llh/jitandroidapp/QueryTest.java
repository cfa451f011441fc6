/*
 * Robolectric tests cover the search tab: the six query types, the shared form with its history
 * per user and type, the input checks, the result screens and the barcode scan. A type number from
 * 1 to 6 picks its title from TITLES, and the form is opened with that title in "search_title".
 * search types the given values into the form's fields in order and taps the header button. The
 * result screens are then started from the intent the form asked for. rows joins each result row's
 * texts with "|", which is the form of every expected row string here.
 */
package com.example.jit_llh.jitandroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jit_llh.jitandroidapp.Cache.Search_historical_manager;
import com.example.jit_llh.jitandroidapp.activity.InputBoxActivity;
import com.example.jit_llh.jitandroidapp.activity.SimpleCaptureActivity;
import com.example.jit_llh.jitandroidapp.activity.search_type1_Activity;
import com.example.jit_llh.jitandroidapp.activity.search_type2_Activity;
import com.example.jit_llh.jitandroidapp.activity.search_type3_Activity;
import com.example.jit_llh.jitandroidapp.activity.search_type4_Activity;
import com.example.jit_llh.jitandroidapp.activity.search_type5_Activity;
import com.example.jit_llh.jitandroidapp.activity.search_type6_Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** J11 to J19: the search tab, the query form with its history, the six result screens and the scan. */
public class QueryTest extends AppTestSupport {
    /**
     * Indexed by type minus one, in the order of the search list.
     */
    private static final int[] TITLES = {R.string.search_first, R.string.search_second, R.string.search_third,
            R.string.search_fourth, R.string.search_fifth, R.string.search_sixth};
    /**
     * search fills only as many of these fields as it is given values, so the rest stay empty.
     */
    private static final int[] FIELDS = {R.id.first_text, R.id.second_text, R.id.third_text};

    @Test
    public void theSearchTabOpensTheFormOfEachTypeWithItsTitleAndFields() {
        MainActivity main = startWith(MainActivity.class);
        tab(main, 2);
        ListView types = (ListView) main.findViewById(R.id.search_listView);
        // The number of visible fields for types 1 to 6. Only type 1 also shows the scan button.
        int[] shownFields = {1, 1, 3, 2, 1, 1};
        for (int i = 0; i < 6; i++) {
            // A null view is passed, so the type is chosen from position i alone, which is type i
            // + 1.
            types.performItemClick(null, i, i);
            Intent intent = started(InputBoxActivity.class);
            assertEquals(app.getString(TITLES[i]), intent.getStringExtra("search_title"));
            InputBoxActivity form = start(InputBoxActivity.class, intent);
            assertEquals(app.getString(TITLES[i]), ((TextView) form.findViewById(R.id.head_text_title)).getText().toString());
            for (int field = 0; field < 3; field++) {
                assertEquals(field < shownFields[i], form.findViewById(FIELDS[field]).getVisibility() == View.VISIBLE);
            }
            assertEquals(i == 0, form.findViewById(R.id.button_Qr_code).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void theFormKeepsEachSearchAsHistoryReplaysItAndDeletesItOnlyWhenConfirmed() throws Exception {
        mark("13800000001");
        search(6, "8471");
        assertEquals("8471", started(search_type6_Activity.class).getStringExtra("first_text"));
        // One search leaves one history entry, and tapping that entry starts the same screen with
        // the same input.
        assertEquals("8471", replay(6, "8471", search_type6_Activity.class).getStringExtra("first_text"));

        InputBoxActivity form = form(6);
        click(form, R.id.history_delete);
        answerDialog("确定删除查询历史记录", "取消");
        // Cancelling keeps the entry, both in the open form and in a newly opened one, so nothing
        // was removed from storage.
        assertEquals(List.of("8471"), texts(form.findViewById(R.id.history_box)));
        assertEquals(List.of("8471"), texts(form(6).findViewById(R.id.history_box)));
        click(form, R.id.history_delete);
        answerDialog("确定删除查询历史记录", "删除");
        // Confirming deletion empties the history in the open form and in the stored history
        // alike.
        assertEquals(List.of(), texts(form.findViewById(R.id.history_box)));
        assertEquals(List.of(), texts(form(6).findViewById(R.id.history_box)));
    }

    @Test
    public void eachTypeRefusesMissingOrMalformedInputWithoutSearching() throws Exception {
        mark("13800000001");
        // The first input has 17 digits, which gives the length message. The second has 18
        // characters ending in a letter, which gives the digits message.
        refuses(1, "应输入18位阿拉伯数字", "22012023100001234");
        refuses(1, "只允许输入阿拉伯数字", "22012023100001234A");
        refuses(2, "输入为空");
        // Type 3 needs its first field, however many of the other fields are filled.
        refuses(3, "必填项输入为空", "", "HAIXING", "023E");
        // Type 4 needs at least one of its two fields.
        refuses(4, "至少输入一个参数");
        refuses(5, "输入为空");
        refuses(6, "输入为空");
        // No refused input starts a screen, and none of them is added to any type's history.
        assertNull(shadowOf(app).getNextStartedActivity());
        for (int type = 1; type <= 6; type++) {
            assertEquals(List.of(), texts(form(type).findViewById(R.id.history_box)));
        }
    }

    @Test
    public void typesThreeAndFourReplayTheFieldTheyKeptWithTheOthersEmpty() throws Exception {
        mark("13800000001");
        search(3, "HXLU2023040188", "HAIXING", "023E");
        started(search_type3_Activity.class);
        search(4, "TCLU1234567", "JHSU2023051207");
        started(search_type4_Activity.class);

        // The replay passes only the field that was kept, with the others as empty strings. Type 3
        // keeps its first field and type 4 its second.
        Intent three = replay(3, "HXLU2023040188", search_type3_Activity.class);
        assertEquals("HXLU2023040188", three.getStringExtra("first_text"));
        assertEquals("", three.getStringExtra("second_text"));
        assertEquals("", three.getStringExtra("third_text"));
        Intent four = replay(4, "JHSU2023051207", search_type4_Activity.class);
        assertEquals("", four.getStringExtra("first_text"));
        assertEquals("JHSU2023051207", four.getStringExtra("second_text"));
    }

    @Test
    public void historyIsKeptPerUserAndTypeNewestLastAndAtMostTwenty() throws Exception {
        Search_historical_manager history = new Search_historical_manager();
        // This entry is saved before any phone is marked, and it does not appear in the marked
        // user's history.
        history.save_historical("unmarked", "t", app);
        mark("13800000001");
        List<String> lastTwenty = new ArrayList<String>();
        // After 22 saves only the last twenty remain, q,3 to q,22, oldest first. Entries
        // containing commas come back intact.
        for (int i = 1; i <= 22; i++) {
            history.save_historical("q," + i, "t", app);
            if (i > 2) {
                lastTwenty.add("q," + i);
            }
        }
        assertEquals(lastTwenty, history.get_historical("t", app));
        // Another type of the same user, and the same type under another phone, both have empty
        // history.
        assertEquals(List.of(), history.get_historical("u", app));
        mark("13800000002");
        assertEquals(List.of(), history.get_historical("t", app));
    }

    @Test
    public void aDeclarationNumberListsItsStatusStepsWithTheirTimes() {
        search(1, "220120231000012345");
        List<String> rows = rows(search_type1_Activity.class);
        // A declaration with four status steps gives four rows, the earliest first.
        assertEquals(4, rows.size());
        assertEquals("电子申报成功 等待海关接受申报|2023-05-10 09:12:31", rows.get(0));
        assertEquals("海关放行|2023-05-11 10:03:18", rows.get(3));
    }

    @Test
    public void aContainerNumberListsItsEvents() {
        search(2, "JHXU3456789");
        assertEquals(List.of("卸船 JINHANG 118W|2023-05-13 16:10:27", "海关放行|2023-05-15 09:33:48", "提箱出场|2023-05-16 14:07:02"),
                rows(search_type2_Activity.class));
    }

    @Test
    public void aBillOfLadingWithItsVoyageListsItsReceiptsAndManifestInSections() {
        search(3, "JHSU2023051207", "", "119W");
        List<String> rows = rows(search_type3_Activity.class);
        // The sections are split by empty rows that read "|", and nested parts are indented with
        // tabs at the start of the first text.
        assertEquals(23, rows.size());
        assertEquals("海关回执船名航次列表|", rows.get(0));
        assertEquals("航次:|119W", rows.get(3));
        assertEquals("回执类型:|原始舱单回执", rows.get(5));
        assertEquals("回执说明:|原始舱单入库成功,等待理货", rows.get(7));
        assertEquals("|", rows.get(8));
        assertEquals("预配船单船名航次列表|", rows.get(9));
        assertEquals("件数:|300", rows.get(14));
        assertEquals("\t\t预配船单报文信息|", rows.get(18));
        assertEquals("\t\t\t\t中心收到时间:|2023-05-23 09:48:15", rows.get(21));
        assertEquals("|", rows.get(22));
    }

    @Test
    public void aBillOfLadingAloneListsItsContainers() {
        search(4, "", "HXLU2023040188");
        List<String> rows = rows(search_type4_Activity.class);
        // Each container takes seven rows including its empty separator, so 14 rows mean two
        // containers.
        assertEquals(14, rows.size());
        assertEquals("箱号:|TCLU1234567", rows.get(0));
        assertEquals("箱型:|40HC", rows.get(4));
        assertEquals("|", rows.get(6));
        assertEquals("箱号:|HXCU2345678", rows.get(7));
    }

    @Test
    public void aGoodsNameListsTheGoodsContainingIt() {
        search(5, "咖啡");
        assertEquals(List.of("商品编码:|0901210000", "商品名称:|已焙炒咖啡", "计量单位:|千克", "监管条件:|AB", "|"),
                rows(search_type5_Activity.class));
    }

    @Test
    public void aGoodsCodeListsTheGoodsStartingWithIt() {
        search(6, "8471");
        List<String> rows = rows(search_type6_Activity.class);
        // Each goods entry takes five rows, four fields and a separator, so 10 rows are two goods.
        // Row 6 is the second entry's name.
        assertEquals(10, rows.size());
        assertEquals("商品编码:|8471300000", rows.get(0));
        assertEquals("商品名称:|计算机处理部件", rows.get(6));
    }

    @Test
    public void aQueryWithoutRecordsSaysSoAndTheDialogClosesTheScreen() {
        // Each screen has its own empty-result text. Type 3 says 数据为空 where the others say 查无数据.
        closes(search_type1_Activity.class, "查无数据", "first_text", "220120231000099999");
        closes(search_type3_Activity.class, "数据为空", "first_text", "HXLU2023040188", "second_text", "", "third_text", "999X");
        closes(search_type5_Activity.class, "查无数据", "first_text", "黄金");
    }

    @Test
    public void aFailedQuerySaysSoAndTheDialogClosesTheScreen() throws Exception {
        // Offline, every screen tried shows 查询失败 and closes when the dialog is answered.
        offline(() -> {
            closes(search_type1_Activity.class, "查询失败", "first_text", "220120231000012345");
            closes(search_type2_Activity.class, "查询失败", "first_text", "TCLU1234567");
            closes(search_type3_Activity.class, "查询失败", "first_text", "HXLU2023040188", "second_text", "", "third_text", "");
            closes(search_type5_Activity.class, "查询失败", "first_text", "钢");
        });
    }

    @Test
    public void theScanButtonScansADeclarationNumberIntoTheField() {
        InputBoxActivity form = form(1);
        click(form, R.id.button_Qr_code);
        ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SimpleCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan asks for a result with request code 1.
        assertEquals(1, scan.requestCode);
        // A cancelled scan with no data comes first, and it must leave the form able to take the
        // next result.
        shadowOf(form).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "220120231000012345"));
        // A successful scan puts SCAN_RESULT into the first field.
        assertEquals("220120231000012345", ((TextView) form.findViewById(R.id.first_text)).getText().toString());
    }

    private InputBoxActivity form(int type) {
        // The title alone selects which type the form is set up for.
        return startWith(InputBoxActivity.class, "search_title", app.getString(TITLES[type - 1]));
    }

    /** Fills the form of the type with the fields in order and taps 查询. */
    private InputBoxActivity search(int type, String... fields) {
        InputBoxActivity form = form(type);
        for (int i = 0; i < fields.length; i++) {
            type(form, FIELDS[i], fields[i]);
        }
        click(form, R.id.head_button_right);
        return form;
    }

    private void refuses(int type, String message, String... fields) {
        // Answers the refusal dialog so the next check starts with no dialog open.
        search(type, fields);
        answerDialog(message, "我知道了");
    }

    /** Opens the form of the type, checks that its history is the one entry, and taps it. */
    private Intent replay(int type, String entry, Class<? extends Activity> screen) {
        ViewGroup history = (ViewGroup) form(type).findViewById(R.id.history_box);
        assertEquals(List.of(entry), texts(history));
        // Tapping the entry starts the result screen, and that started intent is returned for its
        // extras to be checked.
        history.getChildAt(0).performClick();
        return started(screen);
    }

    /** Starts the result screen that the form started and returns its rows, each as "first|second". */
    private List<String> rows(Class<? extends Activity> screen) {
        Activity result = start(screen, started(screen));
        // Type 1 and its subclasses list rows in type1_listView. Every other screen uses
        // type3_listView.
        ListView list = (ListView) result.findViewById(search_type1_Activity.class.isAssignableFrom(screen) ? R.id.type1_listView : R.id.type3_listView);
        ListAdapter adapter = list.getAdapter();
        // Results arrive asynchronously, so it waits for rows before reading them.
        waitFor(() -> adapter.getCount() > 0);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.join("|", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    private void closes(Class<? extends Activity> screen, String message, String... extras) {
        // The extras are name and value pairs passed straight to the result screen, without going
        // through the form.
        Activity result = startWith(screen, extras);
        answerDialog(message, "我知道了");
        assertTrue(result.isFinishing());
    }
}
