/*
 * Turns a fragment's layout into a small in-app browser: it loads a URL into a WebView and drives
 * the refresh, back and forward image buttons. The constructor finds every view from the given
 * root, so that root must contain the layoutPB, progressBar1, webView and three button ids. A
 * WebViewClient shows a spinning progress overlay while a page loads. When the page finishes, it
 * shows the refresh button again and matches the back and forward enabled states to the page
 * history. Button clicks arrive in onClick, and cancelarLoading stops a load from outside.
 */
package br.com.bratevan.xxcabas.interfaces;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import br.com.bratevan.xxcabas.R;

public class MeuWebView implements View.OnClickListener {
	private RelativeLayout layoutPB;
	private Animation animacao;
	private ProgressBar pb;
	private WebView webView;
	private ImageButton btnRefresh, btnProximo, btnVoltar;
	
	@SuppressLint("SetJavaScriptEnabled")
	public MeuWebView(View v, String url, final Fragment fragment) {
		// APLICAR TAG HTTP PARA FUNCIONAR
		if (!(url.contains("http://") || url.contains("https://"))) {
			url = "http://"+url;
		}

		layoutPB = (RelativeLayout) v.findViewById(R.id.layoutPB);
		pb = (ProgressBar)v.findViewById(R.id.progressBar1);
		// Spins the progress bar around its own center, one full turn every 3000 ms, repeating
		// until cancelled.
		animacao = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animacao.setFillAfter(true);
		animacao.setInterpolator(new LinearInterpolator());
		animacao.setRepeatCount(Animation.INFINITE);
		animacao.setDuration(3000);
		pb.setAnimation(animacao);
		
		webView = (WebView) v.findViewById(R.id.webView);
		btnRefresh = (ImageButton) v.findViewById(R.id.btnWebRefresh);
		btnProximo = (ImageButton) v.findViewById(R.id.btnWebProximo);
		btnVoltar = (ImageButton) v.findViewById(R.id.btnWebVoltar);

		btnRefresh.setOnClickListener(this);
		btnProximo.setOnClickListener(this);
		btnVoltar.setOnClickListener(this);
		
		// There is no history before the first load, so both buttons start disabled and dimmed
		// until onPageFinished checks canGoBack and canGoForward.
		btnVoltar.setEnabled(false);
		btnProximo.setEnabled(false);
		customizarBotoes();

		webView.setWebViewClient(new WebViewClient(){
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				pb.startAnimation(animacao);
				layoutPB.setVisibility(View.VISIBLE);
				btnRefresh.setVisibility(View.GONE);
			}
			
			
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				animacao.cancel();
				layoutPB.setVisibility(View.GONE);
				btnVoltar.setEnabled(view.canGoBack());
				btnProximo.setEnabled(view.canGoForward());
				btnRefresh.setVisibility(View.VISIBLE);
				
				customizarBotoes();
			}
		});
		
		webView.getSettings().setLoadWithOverviewMode(true);		
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if(v == btnRefresh) {
			webView.reload();
		} else if (v == btnVoltar) {
			webView.goBack();
		} else if(v == btnProximo) {
			webView.goForward();
		}
	}

	/**
	 * Shows disabled navigation buttons at half opacity (alpha 128 of 255) and enabled ones fully
	 * opaque. It has to run after each change to their enabled state.
	 */
	private void customizarBotoes() {
		if(btnVoltar.isEnabled()) {
			btnVoltar.getBackground().setAlpha(255);
		} else {
			btnVoltar.getBackground().setAlpha(128);
		}
		
		if(btnProximo.isEnabled()) {
			btnProximo.getBackground().setAlpha(255);
		} else {
			btnProximo.getBackground().setAlpha(128);
		}
	}

	public void cancelarLoading() {
		webView.stopLoading();
		animacao.cancel();
		layoutPB.setVisibility(View.GONE);
	}

}
