/*
 * Drives the team pager. It supplies one ThumbFragment per member, scales the two thumbnails
 * involved in a swipe, and on each selection fills the activity's detail views with that member's
 * profile. It reaches the live thumbnail views through the fragment manager, using the tag
 * FragmentPagerAdapter gives each page. That works only while every page's fragment exists, so the
 * pager must keep all pages alive. It is also the view factory for the name TextSwitcher, which
 * fades between names.
 */
package com.zalrotra.radio.equipe;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zalrotra.radio.R;

import java.util.ArrayList;
import java.util.List;

public class PageViewAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, ViewSwitcher.ViewFactory {
	private EquipeViewController context;

	private FragmentManager fm;
	private Context cnt;
	private ArrayList<DALEquipe> dalEquipes;
	/**
	 * Set afresh on each getItem call and only passed to the new fragment.
	 */
	private float scale;

	// cur = current, next = next view
	private ThumbLinearLayout cur = null;
	private ThumbLinearLayout next = null;
	/**
	 * The page whose thumbnail name is hidden. It starts at 0 to match the first page being
	 * selected when the pager is set up.
	 */
	private int lastSelected = 0;
	
	private TextSwitcher tv_name_selected;
	
	private TextView tv_conhecidoComo;
	private TextView tv_description;
	private TextView tv_cidadeNatal;
	private TextView tv_idade;
	private TextView tv_estadoCivil;
	private TextView tv_familia;
	private TextView tv_naoSaiDeCasaSem;
	private TextView tv_umaViagem;
	private TextView tv_umaDataInesquecivel;
	private TextView tv_umaMusica;
	private TextView tv_umSonho;
	private TextView tv_umPresente;
	private TextView tv_naoGostaDe;
	private TextView tv_suaFuncaoNaRadiont;
	private TextView tv_ondeJaTrabalhou;
	private TextView tv_seNaoTrabalhasseNaZalroTraSeria;
	private TextView tv_radioZalroTra;
	private TextView tv_umRecadoParaOsOuvintes;

	public PageViewAdapter(EquipeViewController context, ArrayList<DALEquipe> dalEquipes, FragmentManager fm) {
		super(fm);
		// Remove ThumbFragments still held by the fragment manager. The list keeps a null in the
		// place of each fragment that was removed before.
		List<Fragment> lf = fm.getFragments();
		for(int i = 0; i < lf.size(); ++i) {
			if (lf.get(i) != null && lf.get(i).toString().indexOf("ThumbFragment") > -1)
				fm.beginTransaction().remove(lf.get(i)).commit();
		}
		// Runs the queued removals now, so the pager can't find a fragment from an earlier adapter
		// under the same tag and reuse it when it asks for pages.
		fm.executePendingTransactions();
		this.fm = fm;

		this.context = context;
		this.dalEquipes = dalEquipes;
		this.cnt = context.getActivity().getApplicationContext();
		
		// The detail views belong to the activity's layout, not to the pages. They are looked up
		// once here, so they must already be in the view tree.
		tv_description = (TextView) context.getActivity().findViewById(R.id.tv_description);
		
		tv_name_selected = (TextSwitcher) context.getActivity().findViewById(R.id.tv_name_selected);
		tv_name_selected.setFactory(this);
		Animation in = AnimationUtils.loadAnimation(cnt, android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(cnt, android.R.anim.fade_out);
		tv_name_selected.setInAnimation(in);
		tv_name_selected.setOutAnimation(out);

		tv_conhecidoComo = (TextView) context.getActivity().findViewById(R.id.tv_conhecidoComo);
		tv_cidadeNatal = (TextView) context.getActivity().findViewById(R.id.tv_cidadeNatal);
		tv_idade = (TextView) context.getActivity().findViewById(R.id.tv_idade);
		tv_estadoCivil = (TextView) context.getActivity().findViewById(R.id.tv_estadoCivil);
		tv_familia = (TextView) context.getActivity().findViewById(R.id.tv_familia);
		tv_naoSaiDeCasaSem = (TextView) context.getActivity().findViewById(R.id.tv_naoSaiDeCasaSem);
		tv_umaViagem = (TextView) context.getActivity().findViewById(R.id.tv_umaViagem);
		tv_umaDataInesquecivel = (TextView) context.getActivity().findViewById(R.id.tv_umaDataInesquecivel);
		tv_umaMusica = (TextView) context.getActivity().findViewById(R.id.tv_umaMusica);
		tv_umSonho = (TextView) context.getActivity().findViewById(R.id.tv_umSonho);
		tv_umPresente = (TextView) context.getActivity().findViewById(R.id.tv_umPresente);
		tv_naoGostaDe = (TextView) context.getActivity().findViewById(R.id.tv_naoGostaDe);
		tv_suaFuncaoNaRadiont = (TextView) context.getActivity().findViewById(R.id.tv_suaFuncaoNaRadiont);
		tv_ondeJaTrabalhou = (TextView) context.getActivity().findViewById(R.id.tv_ondeJaTrabalhou);
		tv_seNaoTrabalhasseNaZalroTraSeria = (TextView) context.getActivity().findViewById(R.id.tv_seNaoTrabalhasseNaZalroTraSeria);
		tv_radioZalroTra = (TextView) context.getActivity().findViewById(R.id.tv_radioZalroTra);
		tv_umRecadoParaOsOuvintes = (TextView) context.getActivity().findViewById(R.id.tv_umRecadoParaOsOuvintes);
	}

	@Override
	public void notifyDataSetChanged() {
		// Before the usual refresh, pushes each member's current bitmap into its page's face
		// image. Without this, the pages would keep the bitmap their fragments were built with.
		for (int x=0; x<getCount(); x++) {
			ImageView imageView = (ImageView)this.getRootView(x).findViewById(R.id.iv_face);
			imageView.setImageBitmap(dalEquipes.get(x).getImage());
			imageView.invalidate();
			imageView.refreshDrawableState();
		}
		
		super.notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int pos) {
		// The first page starts at full size and all others at the small size, matching the
		// pager's start on page 0.
		if (pos==0) {
			scale = EquipeViewController.SCALE_MAX;
		} else {
			scale = EquipeViewController.SCALE_MIN;
		}

		return ThumbFragment.newInstance(context.getActivity(), dalEquipes.get(pos), scale);
	}

	@Override
	public int getCount() {
		return dalEquipes.size();
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
		// As the swipe from page pos to the next one advances, cur shrinks and next grows by the
		// same amount. At offset 0.25, cur is 1 - 0.4 * 0.25 = 0.9 and next is 0.6 + 0.1 = 0.7. On
		// the last page there is no next to grow.
		if (positionOffset >= 0f && positionOffset <= 1f) {
			cur = getRootView(pos);
			cur.setScaleBoth(EquipeViewController.SCALE_MAX - EquipeViewController.SCALE_DIFF * positionOffset);

			if (pos +1 < getCount()) {
				next = getRootView( pos+1);
				next.setScaleBoth(EquipeViewController.SCALE_MIN + EquipeViewController.SCALE_DIFF * positionOffset);
			}
		}
	}

	// Método invocado quando detecta fim da transição quando se pressiona (setCurrentItem)
	@Override
	public void onPageSelected(int pos) {
		// Shows the name again under the previously selected thumbnail and hides it under the new
		// one, since the TextSwitcher shows the selected member's full name.
		getRootView(lastSelected).findViewById(R.id.tv_name).setVisibility(View.VISIBLE);
		getRootView(pos).findViewById(R.id.tv_name).setVisibility(View.INVISIBLE);
		
		populate(pos);
		lastSelected = pos;
	}

	private ThumbLinearLayout getRootView(int position) {
		// Builds the tag FragmentPagerAdapter gives the fragment at this position in this pager.
		// The fragment must exist and have a view.
		return (ThumbLinearLayout) this.fm
				.findFragmentByTag("android:switcher:"+context.getRootView().getId()+":"+position)
				.getView()
				.findViewById(R.id.thumb_equipe);
	}

	public void populate(int position) {
		DALEquipe o = dalEquipes.get(position);

		// TextSwitcher.setText fades the old name out and the new one in, while the plain
		// TextViews change at once.
		if (o!=null) {

			tv_description.setText(o.getDescription());
			tv_name_selected.setText(o.getName());
			
			tv_conhecidoComo.setText(o.getConhecidocomo());
			tv_cidadeNatal.setText(o.getCidadenatal());
			tv_idade.setText(o.getIdade());
			tv_estadoCivil.setText(o.getEstadocivil());
			tv_familia.setText(o.getFamilia());
			tv_naoSaiDeCasaSem.setText(o.getNaosaidecasasem());
			tv_umaViagem.setText(o.getUmaviagem());
			tv_umaDataInesquecivel.setText(o.getUmadatainesquecivel());
			tv_umaMusica.setText(o.getUmamusica());
			tv_umSonho.setText(o.getUmsonho());
			tv_umPresente.setText(o.getUmpresente());
			tv_naoGostaDe.setText(o.getNaogostade());
			tv_suaFuncaoNaRadiont.setText(o.getSuafuncaonaradiont());
			tv_ondeJaTrabalhou.setText(o.getOndejatrabalhou());
			tv_seNaoTrabalhasseNaZalroTraSeria.setText(o.getSenaotrabalhassenanovotemposeria());
			tv_radioZalroTra.setText(o.getRadionovotempo());
			tv_umRecadoParaOsOuvintes.setText(o.getUmrecadoparaosouvintes());
		}
	}

	@Override
	public View makeView() {
		TextView t = new TextView(cnt);
		t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		t.setPadding(10, 10, 10, 10);
		return t;
	}
}
