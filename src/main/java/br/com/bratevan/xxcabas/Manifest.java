package br.com.bratevan.xxcabas;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="br.com.bratevan.xxcabas.permission.C2D_MESSAGE";
	}
}
