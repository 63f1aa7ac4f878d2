/*
 * Lets the user pick an image from the gallery or take one with the camera, then hands a local
 * file path to the listener. showPickerView launches the chosen activity and remembers the crop
 * choice and the camera file in fields. The hosting activity must then pass its onActivityResult
 * calls here, where the result becomes a path, is optionally cropped, and is delivered. Every file
 * it writes is new and uniquely named, under the cache's photo directory.
 */
package com.briviza.mobile.weiquan.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 选图：从相册选或拍照（R.array.pick_image 的两项）。结果经页面的 onActivityResult 交回，
 * 得到的本地文件路径回调给 OnMediaPickerListener。相册的 content:// 结果先复制到缓存文件；
 * showPickerView(true) 时再裁成居中的正方形（头像）。
 */
public class ExtendMediaPicker {

	public interface OnMediaPickerListener {
		void onSelectedMediaChanged(String imagePath);
	}

	/**
	 * The host's own request codes must differ from these two, or their results would be read as
	 * picks.
	 */
	private static final int REQUEST_GALLERY = 2001;
	private static final int REQUEST_CAMERA = 2002;
	private static final int CROP_SIZE = 320;

	private final Activity mActivity;
	private OnMediaPickerListener mListener;
	/**
	 * Set by showPickerView and read when the result arrives, so it follows the latest picker
	 * shown.
	 */
	private boolean isCrop;
	private File mCameraFile;

	public ExtendMediaPicker(Activity activity) {
		mActivity = activity;
	}

	public void setOnMediaPickerListener(OnMediaPickerListener listener) {
		mListener = listener;
	}

	public void showPickerView(boolean crop) {
		isCrop = crop;
		new AlertDialog.Builder(mActivity).setItems(R.array.pick_image, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 of the list is the gallery, and any other item opens the camera.
				if (which == 0) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					mActivity.startActivityForResult(intent, REQUEST_GALLERY);
				} else {
					// 相机写入缓存目录下的文件，经 FileProvider 授权
					mCameraFile = newCacheFile("camera_");
					// The authority must match the FileProvider declared for this package.
					Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", mCameraFile);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					mActivity.startActivityForResult(intent, REQUEST_CAMERA);
				}
			}
		}).show();
	}

	/**
	 * 由页面的 onActivityResult 调用；别的请求码不处理
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String path;
		if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
			Uri uri = data.getData();
			path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri);
		} else if (requestCode == REQUEST_CAMERA && mCameraFile != null) {
			path = mCameraFile.getAbsolutePath();
		} else {
			return;
		}
		if (path != null && isCrop) {
			path = cropSquare(path);
		}
		// The listener is called even with a null path, after a failed copy or crop.
		if (mListener != null) {
			mListener.onSelectedMediaChanged(path);
		}
	}

	// 每次一个新文件，已选的图不会被覆盖
	private File newCacheFile(String prefix) {
		File dir = new File(mActivity.getCacheDir(), "photo");
		dir.mkdirs();
		return new File(dir, prefix + UUID.randomUUID() + ".jpg");
	}

	private String copyToCache(Uri uri) {
		File file = newCacheFile("pick_");
		try (InputStream in = mActivity.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}

	// 取图片中间的正方形，边长缩到不超过 CROP_SIZE
	private String cropSquare(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Bounds are decoded first so the image shrinks at decode time. A 1280x1920 photo gives
		// 1280 / 320 = 4 and decodes as 320x480. Images narrower than 320 keep a factor of 1.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / CROP_SIZE);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		// The scale never exceeds 1, so small images aren't enlarged. The 320x480 case gives side
		// 320, scale 1, and a crop starting 80px down.
		float scale = Math.min(1f, (float) CROP_SIZE / side);
		matrix.setScale(scale, scale);
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side, matrix, true);
		File file = newCacheFile("crop_");
		return UIUtils.saveBitmapToFile(square, file) ? file.getAbsolutePath() : null;
	}
}
