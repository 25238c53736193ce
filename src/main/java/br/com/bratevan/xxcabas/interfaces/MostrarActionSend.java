/*
 * Opens a system share chooser for a plain-text message. It builds one targeted ACTION_SEND intent
 * for each installed app that handles text, leaving out com.facebook.katana. Afterwards it sets
 * MeuSingleton.chamouActionSend to true.
 */
package br.com.bratevan.xxcabas.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import br.com.bratevan.xxcabas.model.MeuSingleton;

import java.util.ArrayList;
import java.util.List;

public class MostrarActionSend {

	public MostrarActionSend(final Context c, final String texto) {
		Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
		targetShareIntent.setType("text/plain");
		List<ResolveInfo> resInfos = c.getPackageManager()
				.queryIntentActivities(targetShareIntent, 0);
		List<Intent> targetedShareIntents = new ArrayList<Intent>();

		for (ResolveInfo resolveInfo : resInfos) {
			String packageName = resolveInfo.activityInfo.packageName;

			// Pacotes excluidos do compartilhamento
			if (packageName.equals("com.facebook.katana")) {
				continue;
			}
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, texto);
			intent.setPackage(packageName);
			targetedShareIntents.add(intent);
		}

		// The first targeted intent becomes the chooser's main intent and the rest become initial
		// intents. If no targets are left, a generic text intent is used instead.
		Intent chooserIntent = Intent.createChooser(targetedShareIntents.isEmpty() ? new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, texto) : targetedShareIntents.remove(0), "Share via");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
		c.startActivity(chooserIntent);
		
		MeuSingleton.instance.chamouActionSend = true;
	}

}
