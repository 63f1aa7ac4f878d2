/*
 * Walks a signed-in user through writing posts in PostActivity: title and text, tags chosen in
 * SelectTagActivity, photos from the gallery or camera, and sending to the server. Robolectric
 * starts no child activity, so each test builds the child from the intent it was sent and passes
 * its result back with receiveResult. After a send the tests poll isFinishing and read toasts,
 * then reopen the quan list and detail to see what the server stored. The helpers at the end find
 * views by id across the tree, write small PNG files and drive the "+" photo cell and its picker
 * dialog.
 */
package com.briviza.mobile.weiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.bean.QuanImgItem;
import com.briviza.mobile.weiquan.bean.QuanItemModel;
import com.briviza.mobile.weiquan.bean.QuanType;
import com.briviza.mobile.weiquan.widget.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Issue 6: a post with tags and photos, sent to the stand-in server. */
public class PostTest extends AppTestCase {

	@Test
	public void postWithTwoTagsAndTwoPhotosShowsInQuanAndDetail() throws Exception {
		login("13800000002", "123456");
		// openQuan returns only once the post button is shown, so the click below reaches it.
		Activity quan = openQuan("774");
		quan.findViewById(R.id.weiquan_titlebar_rightbtn).performClick();
		final PostActivity post = follow(quan, PostActivity.class);
		type(post, R.id.post_edt_title, "豆豆学会握手了");
		type(post, R.id.post_edt_content, "练了三天，终于学会了");

		// 标签：在 SelectTagActivity 勾选两个
		post.findViewById(R.id.post_text_tag).performClick();
		// The tag screen is built from the intent the post screen started for a result; its result
		// code and data are passed back by hand.
		Intent tagRequest = shadowOf(post).getNextStartedActivityForResult().intent;
		SelectTagActivity select = Robolectric.buildActivity(SelectTagActivity.class, tagRequest).setup().get();
		ListView tags = ((PullToRefreshListView) select.findViewById(R.id.weiquan_listview)).getRefreshableView();
		checkTag(tags, "求助");
		checkTag(tags, "晒图");
		select.findViewById(R.id.weiquan_titlebar_otherbtn).performClick();
		shadowOf(post).receiveResult(tagRequest, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// The two chosen tags are joined with the enumeration comma in click order.
		assertEquals("求助、晒图", ((TextView) post.findViewById(R.id.post_text_tag)).getText().toString());

		// 从相册选三张图（file:// Uri），去掉第一张
		ViewGroup cells = cells(post);
		for (int rgb : new int[] { 0xff0000, 0x00ff00, 0x0000ff }) {
			// Files are named by the decimal value of the colour, e.g. 0x0000ff gives 255.png.
			Uri uri = Uri.fromFile(png(new File(post.getCacheDir(), rgb + ".png"), rgb));
			shadowOf(post).receiveResult(pick(post, 0), Activity.RESULT_OK, new Intent().setData(uri));
		}
		// Three photos plus the trailing "+" cell make 4 children; clicking the first photo
		// removes it, leaving two photos and "+".
		assertEquals(4, cells.getChildCount());
		cells.getChildAt(0).performClick();
		assertEquals(3, cells.getChildCount());

		post.findViewById(R.id.weiquan_titlebar_otherbtn).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return post.isFinishing();
			}
		});
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// 圈子列表的第一条就是它；详情里两张图都从服务器载入
		Activity again = openQuan("774");
		// views searches the whole window, and the first pull-to-refresh list found is the quan
		// list.
		final ListView list = ((PullToRefreshListView) views(again.getWindow().getDecorView(),
				R.id.weiquan_listview).get(0)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// 先显示缓存，再换成服务器的列表
				Object first = list.getItemAtPosition(list.getHeaderViewsCount());
				return first instanceof QuanItemModel && "豆豆学会握手了".equals(((QuanItemModel) first).getTitle());
			}
		});
		int position = list.getHeaderViewsCount();
		QuanItemModel model = (QuanItemModel) list.getItemAtPosition(position);
		// The model's toString joins the tag names with a space.
		assertEquals("求助 晒图", model.toString());
		// A null view is enough: performItemClick still calls the item click listener.
		list.performItemClick(null, position, position);
		Activity detail = follow(again, DetailActivity.class);
		final View root = detail.getWindow().getDecorView();
		final Set<Object> loaded = new HashSet<Object>();
		// Images are gathered over several polls because the detail list is scrolled 100 px each
		// round and rows come and go; the set ends when both posted pictures have been seen.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Picasso 延时 200ms 成批交回结果：让假时钟走过去
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				for (View image : views(root, R.id.details_content_img)) {
					if (((ImageView) image).getDrawable() instanceof BitmapDrawable) {
						// The image's parent carries the QuanImgItem as its tag; keying on its
						// source makes a picture seen twice count once.
						loaded.add(((QuanImgItem) ((View) image.getParent()).getTag()).getSource());
					}
				}
				((ListView) root.findViewById(R.id.details_new_listview)).scrollListBy(100);
				return loaded.size() == 2;
			}
		});
	}

	@Test
	public void refusedOrIncompletePostShowsMessageAndStays() throws Exception {
		login("13800000003", "123456");
		// 服务器拒绝：显示它的话，页面留着
		final PostActivity closed = Robolectric.buildActivity(PostActivity.class,
				new Intent().putExtra("quanId", "561")).setup().get();
		type(closed, R.id.post_edt_title, "标题");
		type(closed, R.id.post_edt_content, "内容");
		closed.findViewById(R.id.weiquan_titlebar_otherbtn).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Exactly one toast means the server's answer has been shown and nothing else was.
				return ShadowToast.shownToastCount() == 1;
			}
		});
		assertEquals("该圈子暂不开放发布", ShadowToast.getTextOfLatestToast());
		assertFalse(closed.isFinishing());

		final PostActivity post = Robolectric.buildActivity(PostActivity.class,
				new Intent().putExtra("quanId", "562")).setup().get();
		// 没有 modelType：不显示标签行
		assertEquals(View.GONE, post.findViewById(R.id.post_tag_view).getVisibility());
		View send = post.findViewById(R.id.weiquan_titlebar_otherbtn);

		type(post, R.id.post_edt_content, "只有内容");
		send.performClick();
		// A missing title is refused before sending, with the title hint as toast.
		assertEquals(post.getString(R.string.post_title_hint), ShadowToast.getTextOfLatestToast());

		type(post, R.id.post_edt_title, "只有标题");
		type(post, R.id.post_edt_content, "");
		send.performClick();
		assertEquals(post.getString(R.string.post_content_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());

		// 补全才发出（前两次若发出，会多一条服务器的提示）
		type(post, R.id.post_edt_content, "补上内容");
		send.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return post.isFinishing();
			}
		});
		// One toast from the refused quan, two hints and the success toast make 4; had either
		// incomplete send reached the server there would be a fifth.
		assertEquals(4, ShadowToast.shownToastCount());
	}

	@Test
	public void cameraPhotoIsAddedAndCancelledPickIsNot() throws Exception {
		PostActivity post = Robolectric.buildActivity(PostActivity.class,
				new Intent().putExtra("quanId", "562")).setup().get();
		// 拍照：相机把图写进 EXTRA_OUTPUT 指向的缓存文件
		Intent request = pick(post, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera result carries no data, so the screen must read the file named by
		// EXTRA_OUTPUT; the test writes a PNG at cacheDir/photo/<last path segment> first.
		png(new File(new File(post.getCacheDir(), "photo"), output.getLastPathSegment()), 0xffff00);
		shadowOf(post).receiveResult(request, Activity.RESULT_OK, null);
		// One photo plus the "+" cell.
		assertEquals(2, cells(post).getChildCount());
		// 取消选图：什么也不加
		shadowOf(post).receiveResult(pick(post, 0), Activity.RESULT_CANCELED, null);
		assertEquals(2, cells(post).getChildCount());
	}

	private static Activity openQuan(String quanId) throws Exception {
		Activity quan = Robolectric.buildActivity(QuanListActivity.class,
				new Intent().putExtra("quanId", quanId)).setup().get();
		// Read once; the poll waits until this button is shown, which may happen after the screen
		// is set up.
		final View postButton = quan.findViewById(R.id.weiquan_titlebar_rightbtn);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return postButton.isShown();
			}
		});
		return quan;
	}

	private static void checkTag(ListView list, String text) {
		// Only QuanType rows are matched by text, so headers and other rows are skipped; a missing
		// tag fails with its text as the message.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof QuanType && text.equals(((QuanType) item).getText())) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError(text);
	}

	private static ViewGroup cells(PostActivity post) {
		// The photo strip's first child holds the cells, and the tests treat its last cell as the
		// "+" cell.
		return (ViewGroup) ((ViewGroup) post.findViewById(R.id.post_photo_add)).getChildAt(0);
	}

	/** 点“+”，选对话框的第 item 项（0 相册，1 拍照），返回发出的请求 */
	private static Intent pick(PostActivity post, int item) {
		cells(post).getChildAt(cells(post).getChildCount() - 1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Each call consumes one started-for-result intent, so it must be paired with one
		// receiveResult.
		return shadowOf(post).getNextStartedActivityForResult().intent;
	}

	private static File png(File file, int rgb) throws Exception {
		// Only pixel (0, 0) gets the colour; the rest stays black, which is enough to make the
		// files differ.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, rgb);
		ImageIO.write(image, "png", file);
		return file;
	}

	private static List<View> views(View view, int id) {
		List<View> found = new ArrayList<View>();
		// Depth-first, with a view listed before its children and the starting view included.
		if (view.getId() == id) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) view).getChildAt(i), id));
		}
		return found;
	}
}
