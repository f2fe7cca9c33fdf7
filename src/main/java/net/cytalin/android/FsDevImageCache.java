package net.cytalin.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Disk cache of bitmaps keyed by the MD5 of their URL. Misses are queued and downloaded one at a
 * time, and the results are delivered through the listener.
 */
public class FsDevImageCache {

	// mngDownload runs on a plain thread while the UI thread queues, so the queue and inProcess are
	// shared between threads.
	Map<String, FsDevImageCacheProperty> listDownload = new ConcurrentHashMap<String, FsDevImageCacheProperty>();
	File cacheDir;
	Context context;
	FsDevImageCacheListener listener;

	String pathCache;

	/**
	 * 4 days = 345,600,000 ms, which still fits in int before widening to long.
	 */
	long daysExpire = 4 * 24 * 60 * 60 * 1000;
	volatile boolean inProcess = false;
	
	/**
	 * @param pathCache Diretório para lista de arquivos com caches diferenciados
	 * @param context Contexto para efetuar download das imagens
	 */
	public FsDevImageCache(String pathCache, Context context) {
		cacheDir = context.getCacheDir().getAbsoluteFile();
		this.pathCache = pathCache + File.separator;
		this.context = context;

		String path = "";

		for (String s : pathCache.split("/")) {
			path += s;
			new File(cacheDir, path).mkdirs();
			path += "/";
		}
	}

	/**
	 * 
	 * @param property Objeto com as propridades da imagem. Caso a imagem não esteja em cache 
	 * poderá ser chamado através do listener setOnLoadImage()
	 * @return Retorna a imagem em Bitmap. Caso não tenha em cache retorn <code>null</code>
	 */
	
	public Bitmap get(FsDevImageCacheProperty property) {

		Bitmap image = null;

		if (property.getUrl() == null) {
			return null;
		}

		// The same key names the file and the queue entry, so repeated requests for one URL are
		// queued once.
		String fileCache = Utils.md5(property.getUrl());
		File imgFile = new File(cacheDir, pathCache + fileCache);
		
		if (imgFile.exists()) {
			image = BitmapFactory.decodeFile(imgFile.toString());
			try {
				if (property.isResize() && image.getWidth() > property.getWidth()) {
					image = Utils.createThumbnail(image, property.getWidth());
				}
				return image;
			} catch (Exception ex) {
			}
		}

		if (listDownload.get(fileCache) == null) {
			listDownload.put(fileCache, property);
		}

		// inProcess is set inside download, so only one download chain runs at a time.
		if (!inProcess) {
			mngDownload();
		}

		return null;
	}

	/**
	 * @param listener Instancial o listener para receber a imagem após o download
	 */
	
	public void setOnLoadImage(FsDevImageCacheListener listener) {
		this.listener = listener;
	}

	private void clearCache() {
		long timeNow = System.currentTimeMillis();

		File[] fList = new File(cacheDir, pathCache).listFiles();
		for (File file : fList) { 
			if (file.isFile()) {
				if (file.lastModified() + daysExpire < timeNow) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Takes only the first queued key. The next one is started when this download finishes.
	 */
	private void mngDownload() {

		Iterator<String> iterator = listDownload.keySet().iterator();

		while (iterator.hasNext()) {
			final String key = iterator.next();

			download(key);

			break;
		}
	}

	private void download(final String key) {
		inProcess = true;
		new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... arg0) {
				return Utils.getImageURL(listDownload.get(key).getUrl());
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);

				// Resizing runs before corner rounding. The processed bitmap is what gets saved,
				// so later cache hits return it already rounded.
				FsDevImageCacheProperty property = listDownload.get(key);

				if (result != null) {
					if (property.isResize() && result.getWidth() > property.getWidth()) {
						result = Utils.createThumbnail(result, property.getWidth());
					}

					if (property.getRound() > 0) {
						result = Utils.getRoundedCornerBitmap(result, property.getRound());
					}
				}

				if (listener != null) {
					// Called before the entry is removed, while its URL is still in the map.
					listener.onLoadImage(listDownload.get(key).getUrl(), result);
				}

				listDownload.remove(key);

				if (result != null) {
					File cacheFile = new File(cacheDir, pathCache + key);
					try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
						// PNG is lossless, so the quality value 30 has no effect.
						result.compress(Bitmap.CompressFormat.PNG, 30, fos);
						fos.flush();
					} catch (Exception e) {
						// A partial file would read as a broken image, so it is not kept.
						cacheFile.delete();
					} 
				}
				
				if (listDownload.size() > 0) {
					
					Thread thd = new Thread(new Runnable() {
						@Override
						public void run() {
							mngDownload();
						}
					});
					
					thd.start();
				} else {
					// Expired files are purged only when the queue drains, judged by last-modified
					// time.
					inProcess = false;
					clearCache();
				}
			}

		}.execute();
	}

	/**
	 * @param days Dias para limpar as imagens em cache
	 */
	
	public void setExpireDate(int days) {
		// For example, 4 days gives 345,600,000 ms, the same as the default.
		daysExpire = TimeUnit.DAYS.toMillis(days);
	}

	public interface FsDevImageCacheListener {
		void onLoadImage(String url, Bitmap image);
	}
}
