/*
 * Feeds JsonUtils.parse hand-written answer strings with a result type and checks the Result it
 * returns. Success comes from code, finished comes from is_end, and the type decides the shape of
 * the data. Each test covers one answer shape: plain lists, search blocks, home sections, post
 * content and circle detail. Empty, null and mixed input are covered as well.
 */
package com.briviza.mobile.weiquan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briviza.mobile.weiquan.bean.QuanDetail;
import com.briviza.mobile.weiquan.bean.QuanImgItem;
import com.briviza.mobile.weiquan.bean.QuanItemDetail;
import com.briviza.mobile.weiquan.bean.QuanResult;
import com.briviza.mobile.weiquan.bean.Result;
import com.briviza.mobile.weiquan.model.QuanNewModel;
import com.briviza.mobile.weiquan.utils.JsonUtils;

import org.junit.Test;

import java.util.List;

/** The answer shapes that JsonUtils reads for the screens. */
public class JsonUtilsTest {

	@Test
	public void codeMessageAndEndFlag() {
		// An empty string gives a failed Result with no data rather than throwing.
		Result empty = JsonUtils.parse("", JsonUtils.RESULT_TYPE_ITEMS);
		assertFalse(empty.isSuccess());
		assertNull(empty.getData());

		// Code may arrive as a number or as a string ("1" below); is_end "1" means finished.
		Result ok = JsonUtils.parse("{\"code\":0,\"msg\":\"ok\",\"is_end\":\"1\",\"data\":[{\"id\":\"7\"}]}", JsonUtils.RESULT_TYPE_ITEMS);
		assertTrue(ok.isSuccess());
		assertTrue(ok.isFinished());
		assertEquals(1, ((List<?>) ok.getData()).size());

		// A failed answer still carries its message for display.
		Result failed = JsonUtils.parse("{\"code\":\"1\",\"msg\":\"密码错误\",\"is_end\":\"0\"}", JsonUtils.RESULT_TYPE_LOGIN);
		assertFalse(failed.isSuccess());
		assertFalse(failed.isFinished());
		assertEquals("密码错误", failed.getMessage());
	}

	@Test
	public void searchBlocksShareOneResultUnlessDataReplacesIt() {
		// Search answers hold two top-level blocks, each with its own total, end flag and data,
		// and all of them are read into one QuanResult.
		String blocks = "\"quan\":{\"total\":\"2\",\"is_end\":\"1\",\"data\":[{},{}]},\"say\":{\"total\":\"1\",\"is_end\":\"0\",\"data\":[{}]}";
		// An empty type string still produces the search shape when the blocks are present.
		QuanResult found = (QuanResult) JsonUtils.parse("{\"code\":\"0\"," + blocks + "}", "").getData();
		assertEquals(2, found.getQuanList().size());
		assertTrue(found.isQuan_end());
		assertEquals(1, found.getSayList().size());
		assertFalse(found.isSay_end());
		// When data is present and the type is notice count, data replaces the blocks: the number
		// 3 becomes "3" and a JSON null stays null.
		Object replaced = JsonUtils.parse("{\"code\":\"0\"," + blocks + ",\"data\":{\"msg_count\":3,\"letter_count\":null}}", JsonUtils.RESULT_TYPE_NOTICE_COUNT).getData();
		assertArrayEquals(new String[] { "3", null }, (String[]) replaced);
	}

	@Test
	public void homeSectionsAreTypedAndNullDataEndsEarly() {
		// Each section type fills only its own list, and an unknown type gives a section with
		// every list null.
		String json = "{\"code\":\"0\",\"data\":[{\"type\":\"top_banner\",\"data\":[{},{}]},{\"type\":\"master\",\"data\":[{}]},{\"type\":\"unknown\",\"data\":[{}]}]}";
		List<QuanNewModel> sections = (List<QuanNewModel>) JsonUtils.parse(json, JsonUtils.RESULT_TYPE_QUAN_INDEX).getData();
		assertEquals(2, sections.get(0).getmTopBanners().size());
		assertNull(sections.get(0).getmMaster());
		assertEquals(1, sections.get(1).getmMaster().size());
		assertNull(sections.get(2).getmTopBanners());
		assertNull(sections.get(2).getmNewSay());

		// A null data array still counts as success, and the data stays null instead of becoming
		// an empty list.
		Result nothing = JsonUtils.parse("{\"code\":\"0\",\"data\":null}", JsonUtils.RESULT_TYPE_QUAN_INDEX);
		assertTrue(nothing.isSuccess());
		assertNull(nothing.getData());
	}

	@Test
	public void postDetailContentSkipsBlankTextAndTypesImagesAndVideos() {
		// Text made only of a newline and a tab is dropped, but a single space is kept, so five
		// elements give four items.
		String json = "{\"code\":\"0\",\"data\":{\"title\":\"T\",\"text\":[{\"text\":\"第一段\"},{\"text\":\"\\n\\t\"},{\"text\":\" \"},"
				+ "{\"img\":{\"source\":\"s.png\",\"S640X640\":\"m.png\"}},{\"video\":{\"img\":\"v.png\",\"v_url\":\"http://v\"}}]}}";
		List<QuanImgItem> content = ((QuanItemDetail) JsonUtils.parse(json, JsonUtils.RESULT_TYPE_COMMENT_DETAIL).getData()).getContent();
		assertEquals(4, content.size());
		assertEquals(QuanImgItem.QUAN_ITEM_TYPE_TEXT, content.get(0).getType());
		// The post title is carried on the first text item.
		assertEquals("T", content.get(0).getTitle());
		assertEquals(" ", content.get(1).getText());
		assertEquals(QuanImgItem.QUAN_ITEM_TYPE_IMAGE, content.get(2).getType());
		// Image items expose the S640X640 field through getS640x640.
		assertEquals("m.png", content.get(2).getS640x640());
		assertEquals(QuanImgItem.QUAN_ITEM_TYPE_VIDEO, content.get(3).getType());
		assertEquals("http://v", content.get(3).getV_url());
		// text and image in one element: two items, the text kept
		List<QuanImgItem> both = ((QuanItemDetail) JsonUtils.parse("{\"code\":\"0\",\"data\":{\"text\":[{\"text\":\"配图\",\"img\":{\"source\":\"s.png\",\"S640X640\":\"m.png\"}}]}}",
				JsonUtils.RESULT_TYPE_COMMENT_DETAIL).getData()).getContent();
		// One element holding both text and img gives a text item followed by an image item.
		assertEquals(2, both.size());
		assertEquals(QuanImgItem.QUAN_ITEM_TYPE_TEXT, both.get(0).getType());
		assertEquals("配图", both.get(0).getText());
		assertEquals(QuanImgItem.QUAN_ITEM_TYPE_IMAGE, both.get(1).getType());
		assertEquals("s.png", both.get(1).getSource());

		// A null text array may give either null or empty content; both are accepted.
		QuanItemDetail noText = (QuanItemDetail) JsonUtils.parse("{\"code\":\"0\",\"data\":{\"text\":null}}", JsonUtils.RESULT_TYPE_COMMENT_DETAIL).getData();
		assertTrue(noText.getContent() == null || noText.getContent().isEmpty());
	}

	@Test
	public void quanDetailReadsTagsDetailAndAuthor() {
		// Numeric counts come back as strings (15 becomes "15"), a null group_id stays null, and
		// the author's nick_name is read onto the detail.
		String json = "{\"code\":\"0\",\"data\":{\"nav_tags\":[{\"id\":\"0\"}],\"tags\":[{\"id\":\"11\"},{\"id\":\"12\"}],"
				+ "\"detail\":{\"name\":\"狗狗乐园\",\"say_list_type\":\"2\",\"intr\":\"i\",\"logo\":\"l\",\"say_count\":15,\"comment_count\":3,"
				+ "\"is_care\":\"1\",\"open_say\":\"1\",\"group_id\":null,\"author\":{\"user_id\":\"1\",\"nick_name\":\"乐园站长\"}}}}";
		QuanDetail detail = (QuanDetail) JsonUtils.parse(json, JsonUtils.RESULT_TYPE_DETAIL).getData();
		assertEquals(1, detail.getNav_tags().size());
		assertEquals(2, detail.getTags().size());
		assertEquals("15", detail.getSay_count());
		assertNull(detail.getGroup_id());
		assertEquals("乐园站长", detail.getNick_name());
		// For the photo update type, the data is a String read from face.
		assertSame(String.class, JsonUtils.parse("{\"code\":\"0\",\"data\":{\"face\":\"f.png\"}}", JsonUtils.RESULT_TYPE_UPDATE_PHOTO).getData().getClass());
	}
}
