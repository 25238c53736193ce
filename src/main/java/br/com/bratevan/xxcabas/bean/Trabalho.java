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

	public void writeToParcel(Parcel paramParcel, int flags) {
		paramParcel.writeString(this.titulo);
		paramParcel.writeString(this.autores);
		paramParcel.writeString(this.resumo);
		paramParcel.writeString(this.pdf);
		paramParcel.writeString(this.tela);
	}

	private void readFromParcel(Parcel in) {
		this.titulo = in.readString();
		this.autores = in.readString();
		this.resumo = in.readString();
		this.pdf = in.readString();
		this.tela = in.readString();
	}

	public Trabalho(Parcel paramParcel) {
		readFromParcel(paramParcel);
	}

	public static final Parcelable.Creator<Trabalho> CREATOR = new Parcelable.Creator<Trabalho>() {
		public Trabalho createFromParcel(Parcel paramAnonymousParcel) {
			return new Trabalho(paramAnonymousParcel);
		}

		public Trabalho[] newArray(int paramAnonymousInt) {
			return new Trabalho[paramAnonymousInt];
		}
	};
}
