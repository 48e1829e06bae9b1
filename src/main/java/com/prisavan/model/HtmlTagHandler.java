/*
 * Makes each image in parsed HTML clickable: for an img tag, the ImageSpan on the last character
 * gets a ClickableSpan over that same character. A click rebuilds the cache path HtmlImageGetter
 * uses. Only if that file exists does it store the path in the static pendingImagePath and start
 * ImageViewActivity.
 */
package com.prisavan.model;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import java.io.File;

import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler{
	public static String pendingImagePath;
	private Context context;
	public HtmlTagHandler(Context context){
		this.context=context;
	}

	@Override
	public void handleTag(boolean b, String s, Editable editable, XMLReader xmlReader) {
		if(s.toLowerCase().equals("img")){
			int len=editable.length();
			// Assumes the image character was just appended with an ImageSpan; with none there,
			// spans[0] throws.
			ImageSpan spans[]=editable.getSpans(len-1,len,ImageSpan.class);
			String imageSource=spans[0].getSource();
			ClickableSpan clickableSpan=new ImageClickSpan(context,imageSource);
			editable.setSpan(clickableSpan,len-1,len,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private class ImageClickSpan extends ClickableSpan {
		private Context context;
		private String imageUrl;
		public ImageClickSpan(Context context, String imageUrl){
			this.context=context;
			this.imageUrl=imageUrl;
		}
		@Override
		public void onClick(View view) {
			String md5url=Md5Utils.md5(imageUrl);
			String rootdir=context.getExternalFilesDir("").toString();
			String[] a=imageUrl.split("\\.");
			String oo=a[a.length-1];
			String imagePath=rootdir+"/."+context.getPackageName()+"/"+md5url+"."+oo;
			File file=new File(imagePath);
			// Before the download has finished, the click does nothing.
			if(file.exists()){
				Intent intent=new Intent(context, ImageViewActivity.class);
				pendingImagePath=imagePath;
				context.startActivity(intent);
			}
		}
	} 
}
