package br.com.bratevan.xxcabas.bean;

import android.graphics.Bitmap;

import br.com.bratevan.xxcabas.interfaces.BitmapImagensFromUrl;

import java.util.ArrayList;

public class CustomInicio {

    // Atributos usados para a tela inicial customizavel
    public int id;
    public String label;
    public String imagem; // O php que vai fornecer essa string de URL
    public String keyInicial;
    public String valueInicial;

    // Atributos add para a o CustomInicialAdapter usar
    public String tipo; // Pode ser: "acao", "fragment", "url" ou "pdf"
    public String nomeFragmentAd; // Nome da classe
    public String ordem;

    // Para receber a imagem convertida de link
    public ArrayList<Bitmap> listBitmapImages;

    // Tentar converter internet URL em Bitmap
    public void getBitmapFromURL(String srcUrl){
        BitmapImagensFromUrl bmpURL = new BitmapImagensFromUrl();
        Bitmap bmap = bmpURL.getBitmapFromURL(srcUrl);
        listBitmapImages.add(bmap);
    }

}
