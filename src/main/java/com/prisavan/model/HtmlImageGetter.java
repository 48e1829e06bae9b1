/*
 * Renders an HTML string into a TextView at a fixed text size with tappable links, and supplies
 * its inline images as the Html.ImageGetter. Stray '<' characters are escaped first, and the
 * escaped text is kept so it can be parsed again. Images are cached on external storage under the
 * MD5 hex of the URL. A cached file is returned at once; otherwise a placeholder is returned while
 * an ImageLoadTask downloads the file and re-parses the kept text, so getDrawable finds the file
 * on that pass. A static status map shared by all instances makes tasks for one URL wait on a
 * single download. The context must be an Activity, since loadDrawableFromPath casts it.
 */
package com.prisavan.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import com.prisavan.activities.MainActivity;
import com.prisavan.utils.DisplayUtils;
import com.prisavan_health.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HtmlImageGetter implements Html.ImageGetter {
	/**
	 * Holds the status of each URL: "loading", "complete" or "error". It is static, so every
	 * instance and every task shares it.
	 */
	private static final Map<String,String> imageStatusByUrl=new HashMap<String,String>();
	private Context context;
	private StringBuilder htmlBuilder;
	private String html,htmlSource;
	private HtmlTagHandler tagHandler;
	private boolean largeText=false;
	private TextView textView;
	public HtmlImageGetter(Context context,TextView textView,String html,boolean isMarkdown,boolean largeText) {
		this.context=context;
		this.textView=textView;
		this.html=html;
		this.largeText=largeText;
		applyText();
	}

	@Override
	public Drawable getDrawable(String url) {
		String md5url=Md5Utils.md5(url);
		String rootdir=context.getExternalFilesDir("").toString();
		String[] a=url.split("\\.");
		String oo=a[a.length-1];
		// HtmlTagHandler's click span builds the same path, so the two must change together.
		String imagePath=rootdir+"/."+context.getPackageName()+"/"+md5url+"."+oo;
		File file=new File(imagePath);
		if(file.exists()) {
			return loadDrawableFromPath(imagePath);
		}
		Resources res=context.getResources();
		Drawable defaultImage=res.getDrawable(R.mipmap.accountants);
		// Wrapping marks the placeholder, so onPostExecute can tell a failed load (the placeholder
		// comes back) from a real image.
		WrappedDrawable drawable=new WrappedDrawable(defaultImage);
		ImageLoadTask task=new ImageLoadTask(drawable);
		// doInBackground reads the path from params[0] and the URL from params[1], so this order
		// matters.
		task.execute(imagePath,url);
		return drawable;
	}

	public HtmlTagHandler getTagHandler(){
		return tagHandler;
	}

	public void applyText(){
		tagHandler=new HtmlTagHandler(context);
		if(!TextUtils.isEmpty(html)){
			html=escapeLooseLessThan(html);
			htmlSource=html;
			Spanned span=Html.fromHtml(html,this,getTagHandler());
			SpannableString ss=new SpannableString(span);
			int textsize=largeText?18:16;
			ss.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(context, textsize)), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(ss);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Walks each '<'; if the text up to the next '>' does not look like a tag, or no '>' follows,
	 * the '<' is replaced with " &#60 ".
	 */
	private String escapeLooseLessThan(String html) {
		if(html.contains("<")==false)
			return html;
		if(htmlBuilder==null)
			htmlBuilder=new StringBuilder();
		else
			htmlBuilder.setLength(0);
		// Each pass consumes exactly one '<', so the loop ends. For example, "a < b <i>x</i>"
		// checks " b <i" (escaped), then "i" and "/i" (kept), giving "a  &#60  b <i>x</i>".
		while (html.contains("<")){
			htmlBuilder.append(html.substring(0,html.indexOf("<")+1));
			html=html.substring(html.indexOf("<")+1);
			if(html.contains(">")){
				String oo=html.substring(0,html.indexOf(">"));
				if(isTagLike(oo)==false){
					htmlBuilder.deleteCharAt(htmlBuilder.toString().length()-1);
					htmlBuilder.append(" &#60 ");
				}
			}else {
				htmlBuilder.deleteCharAt(htmlBuilder.toString().length()-1);
				htmlBuilder.append(" &#60 ");
			}
		}
		htmlBuilder.append(html);
		return htmlBuilder.toString();
	}

	/**
	 * Only the part before the first space is checked, unless the text starts with a space.
	 * Closing tags and names containing common attribute words count as tags; otherwise it must be
	 * a letter followed by letters or digits, optionally ending in '/'.
	 */
	private boolean isTagLike(String oo) {
		// For example, "img src=\"a.png\"" is cut to "img", but " b" keeps its leading space and
		// then fails the pattern below.
		if(oo.contains(" ")&&oo.indexOf(" ")!=0)
			oo=oo.substring(0,oo.indexOf(" "));
		// An empty string, as in "<>", matches nothing here and is not tag-like.
		if(oo.startsWith("/")||oo.contains("size")||oo.contains("width")||
				oo.contains("color")||oo.contains("style")||oo.contains("align")||
				oo.contains("img")||oo.contains("src")||oo.contains("font")||
				oo.contains("href")||oo.contains("name")||oo.contains("o:p"))
			return true;
		// Reached only when no keyword matched. "br/" and "h1" match, while "3" from "<3 or so>"
		// does not and so gets escaped.
		Pattern pattern=Pattern.compile("[a-zA-Z][a-zA-Z0-9]*/?");
		Matcher match=pattern.matcher(oo);
		return match.matches();
	}

	private class ImageLoadTask extends AsyncTask<String,Integer,Drawable>{
		private WrappedDrawable placeHolder;
		public ImageLoadTask(WrappedDrawable placeHolder){
			this.placeHolder=placeHolder;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			String imagePath=params[0]; 
			String url=params[1];
			// Another task already claimed this URL, so this one polls every 500 ms until the
			// status leaves "loading", then reuses that outcome instead of downloading again.
			if(imageStatusByUrl.containsKey(url)){
				while (TextUtils.equals(imageStatusByUrl.get(url),"loading")){
					try {
						Thread.sleep(500);
					}catch (Exception  e){
					}
				}
				if(TextUtils.equals(imageStatusByUrl.get(url),"error")){
					return placeHolder;
				}
				return loadDrawableFromPath(imagePath);
			}else {
				// Claims the URL before downloading, then evicts at most one "complete" entry to
				// keep the map from growing; breaking right after remove avoids iterating a
				// modified HashMap.
				imageStatusByUrl.put(url,"loading");
				for (String key: imageStatusByUrl.keySet()){
					if(TextUtils.equals(imageStatusByUrl.get(key),"complete")){
						imageStatusByUrl.remove(key);
						break;
					}
				}
			}
			HttpGet httpGet=null;
			InputStream is=null;
			try{
				httpGet=new HttpGet(url);
				HttpClient client=new DefaultHttpClient();
				HttpResponse res=client.execute(httpGet);
				// Only a 200 response yields a stream, and BufferedHttpEntity reads the whole body
				// into memory first. Exceptions are swallowed and leave is null.
				if(res.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					HttpEntity model=res.getEntity();
					BufferedHttpEntity be=new BufferedHttpEntity(model);
					is=be.getContent();
				}
			}catch (Exception e) { 
			} 
			if(is==null){
				imageStatusByUrl.put(url,"error");
				return placeHolder;
			}
			imageStatusByUrl.put(url,"complete");
			try{
				File file=new File(imagePath);
				String dirpath=file.getParent();
				File dir=new File(dirpath);
				if(!dir.exists())
					dir.mkdirs();
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				byte buffer[]=new byte[1024*4];
				int len;
				while((len=is.read(buffer))!=-1){
					fos.write(buffer,0,len);
				}
				fos.flush();
				fos.close();
			} catch (Exception e) {
			}
			// Returns null if the file cannot be decoded; null is not a WrappedDrawable, so
			// onPostExecute still re-renders.
			return loadDrawableFromPath(imagePath);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// The result is not inserted directly. Re-parsing makes getDrawable find the cached
			// file, and images still missing start new tasks that wait on the status map.
			if(!(result instanceof WrappedDrawable)) {
				textView.setText("");
				Spanned span=Html.fromHtml(htmlSource,HtmlImageGetter.this,getTagHandler());
				SpannableString ss=new SpannableString(span);
				int textsize=largeText?18:16;
				ss.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(context,textsize)),0,span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setText(ss);
			}
		} 
	} 
	 
	/**
	 * Returns a drawable whose bounds are the image's pixel size times MainActivity.screenDensity,
	 * capped near screen width, or null if the file cannot be decoded.
	 */
	public Drawable loadDrawableFromPath(String imagePath){
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inPreferredConfig=Bitmap.Config.ARGB_4444;
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(imagePath,options);
		int originalHeight= options.outHeight;
		int originalWidth=options.outWidth;
		float density=MainActivity.screenDensity;
		int height=(int) (originalHeight*density);
		int width=(int) (originalWidth*density);

		//加载缩略图
		options.inSampleSize=2;
		options.inJustDecodeBounds=false;
		BitmapFactory.decodeFile(imagePath,options);
		Drawable image=Drawable.createFromPath(imagePath);
		if(image!=null) {
			int screenwidth=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
			int maxwidth=screenwidth-30;
			// For example, with a 1080 screen and a scaled size of 1200x600, 1200 >= 1050, so
			// height = 600*1080*9/12000 = 486 and width = 972. A width of 1000 stays as it is,
			// being under 1080-30.
			if(width>=maxwidth){
				height=height*screenwidth*9/(10*width);
				width=screenwidth*9/10;
			}
			image.setBounds(0,0,width,height);
		}
		return image;
	}

	/**
	 * Placeholder that draws the wrapped drawable at its intrinsic size; its type is what
	 * onPostExecute checks to skip re-rendering.
	 */
	public class WrappedDrawable extends BitmapDrawable{
		private  Drawable drawable;
		public WrappedDrawable(Drawable drawable){
			initDrawable(drawable);
		}

		private void initDrawable(Drawable drawable){
			this.drawable=drawable;
			int width=drawable.getIntrinsicWidth();
			int height=drawable.getIntrinsicHeight();
			this.drawable.setBounds(0,0,width,height);
			this.setBounds(0,0,width,height);
		}
		@Override
		public void draw(Canvas canvas) {
			drawable.draw(canvas);
		}
	}
}
