/*
 * Builds one thumbnail page of the team pager. newInstance packs the member's name, the picture as
 * PNG bytes and the starting scale into the fragment's arguments. onCreateView rebuilds the
 * thumbnail only from those arguments, so a page recreated by the fragment manager shows the same
 * content.
 */
package com.zalrotra.radio.equipe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.radio.R;

import java.io.ByteArrayOutputStream;

public class ThumbFragment extends Fragment {
	public static Fragment newInstance(FragmentActivity context, DALEquipe equipe, float scale) {
		Bundle b = new Bundle();
		b.putString("name", equipe.getName());

		// Without a picture the "image" key is left out, and the face image from the layout stays.
		if (equipe.getImage() != null) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
			equipe.getImage().compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);  
			byte[] byteArray = byteArrayOutputStream.toByteArray(); 
			b.putByteArray("image", byteArray);
		}
		
		b.putFloat("scale", scale);

		return Fragment.instantiate(context, ThumbFragment.class.getName(), b);
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		// Returns no view when there is no container to attach to.
		if(viewGroup == null) return null;

		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.equipe_thumb, viewGroup, false);

		TextView tv = (TextView) ll.findViewById(R.id.tv_name);
		String nm = getArguments().getString("name");
		// Show only the first name; a single-word name is shown whole
		int space = nm.indexOf(" ");
		tv.setText(space > -1 ? nm.substring(0, space) : nm);

		ImageView imageView = (ImageView) ll.findViewById(R.id.iv_face);
		byte[] im = getArguments().getByteArray("image");
		
		if (im != null) {
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(im, 0, im.length));
		}

		ThumbLinearLayout linearLayout = (ThumbLinearLayout) ll.findViewById(R.id.thumb_equipe);
		// The scale comes from getItem: 1 for the first page and 0.6 for the others.
		// PageViewAdapter changes it later while swiping.
		linearLayout.setScaleBoth(getArguments().getFloat("scale"));

		return ll;
	}
}
