/*
 * Carries one note's text, related name, kind, date, time and list position, and passes it between
 * Android components as a Parcelable.
 */
package br.com.bratevan.xxcabas.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Nota implements Parcelable {
	public String texto;
	public String nomeExpAtiv;
	public String tipo; // "expositor" || "atividade" ||
						// "basica"
	public String data;
	public String hora;
	public String posicao; // caso seja atividade, essa será sua posicao exata
						   // na lista;

	public Nota() {
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the six strings in a fixed order. readFromParcel must read them back in exactly this
	 * order, or the fields come back swapped.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(texto);
		dest.writeString(nomeExpAtiv);
		dest.writeString(tipo);
		dest.writeString(data);
		dest.writeString(hora);
		dest.writeString(posicao);
	}

	private void readFromParcel(Parcel in) {
		texto = in.readString();
		nomeExpAtiv = in.readString();
		tipo = in.readString();
		data = in.readString();
		hora = in.readString();
		posicao = in.readString();
	}

	private Nota(Parcel in) {
		this.readFromParcel(in);
	}

	/**
	 * Android uses this CREATOR to rebuild notes from a parcel through the private parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<Nota> CREATOR = new Parcelable.Creator<Nota>() {
		public Nota createFromParcel(Parcel in) {
			return new Nota(in);
		}

		public Nota[] newArray(int size) {
			return new Nota[size];
		}
	};
}
