/*
 * Carries a work's title, authors, summary, pdf and tela strings, and passes them between
 * components as a Parcelable.
 */
package br.com.bratevan.xxcabas.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Trabalho implements Parcelable {
	
	public String titulo;
	public String autores;
	public String resumo;
	public String pdf;
	public String tela;

	public Trabalho() {
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The field order must match readFromParcel, because a parcel identifies the strings only by
	 * their position.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.titulo);
		dest.writeString(this.autores);
		dest.writeString(this.resumo);
		dest.writeString(this.pdf);
		dest.writeString(this.tela);
	}

	private void readFromParcel(Parcel in) {
		this.titulo = in.readString();
		this.autores = in.readString();
		this.resumo = in.readString();
		this.pdf = in.readString();
		this.tela = in.readString();
	}

	/**
	 * Unlike in Nota, this constructor is public, so other code can also build a Trabalho straight
	 * from a parcel.
	 */
	public Trabalho(Parcel in) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator<Trabalho> CREATOR = new Parcelable.Creator<Trabalho>() {
		public Trabalho createFromParcel(Parcel in) {
			return new Trabalho(in);
		}

		public Trabalho[] newArray(int size) {
			return new Trabalho[size];
		}
	};
}
