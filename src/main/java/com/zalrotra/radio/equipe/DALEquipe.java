/*
 * Holds one team member's profile, filled by ConnectionEquipe from one "team" entry. Each text
 * field comes from the JSON key of the same lowercase name, except urlImage, which comes from
 * "image". PageViewAdapter.populate copies the text fields into the detail TextViews when the
 * member's page is selected. ThumbFragment takes the name and the bitmap for the thumbnail. No
 * getter or setter checks or converts its value.
 */
package com.zalrotra.radio.equipe;

import android.graphics.Bitmap;

public class DALEquipe {
	/**
	 * Read with getInt, so an entry whose "id" isn't a number is dropped whole.
	 */
	private int id;
	/**
	 * The full name. The TextSwitcher shows all of it, while the thumbnail shows only the part
	 * before the first space.
	 */
	private String name;
	private String description;
	/**
	 * Address of the member's picture. It is the key handed to the image cache, and onLoadImage
	 * compares it with equals to route a delivered bitmap back to this member.
	 */
	private String urlImage;
	private String conhecidocomo;
	private String cidadenatal;
	private String idade;
	private String estadocivil;
	private String familia;
	private String naosaidecasasem;
	private String umaviagem;
	private String umadatainesquecivel;
	private String umamusica;
	private String umsonho;
	private String umpresente;
	private String naogostade;
	private String suafuncaonaradiont;
	private String ondejatrabalhou;
	/**
	 * Shown in tv_seNaoTrabalhasseNaZalroTraSeria, while radionovotempo below is shown in
	 * tv_radioZalroTra, so these two field names differ from their view ids.
	 */
	private String senaotrabalhassenanovotemposeria;
	private String radionovotempo;
	private String umrecadoparaosouvintes;
	
	/**
	 * The decoded picture. It stays null until EquipeViewController sets it from the image cache,
	 * in loadImages or onLoadImage. ThumbFragment compresses it to PNG bytes when it builds a
	 * page.
	 */
	private Bitmap image;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrlImage() {
		return urlImage;
	}
	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getConhecidocomo() {
		return conhecidocomo;
	}
	public void setConhecidocomo(String conhecidocomo) {
		this.conhecidocomo = conhecidocomo;
	}
	public String getCidadenatal() {
		return cidadenatal;
	}
	public void setCidadenatal(String cidadenatal) {
		this.cidadenatal = cidadenatal;
	}
	public String getIdade() {
		return idade;
	}
	public void setIdade(String idade) {
		this.idade = idade;
	}
	public String getEstadocivil() {
		return estadocivil;
	}
	public void setEstadocivil(String estadocivil) {
		this.estadocivil = estadocivil;
	}
	public String getFamilia() {
		return familia;
	}
	public void setFamilia(String familia) {
		this.familia = familia;
	}
	public String getNaosaidecasasem() {
		return naosaidecasasem;
	}
	public void setNaosaidecasasem(String naosaidecasasem) {
		this.naosaidecasasem = naosaidecasasem;
	}
	public String getUmaviagem() {
		return umaviagem;
	}
	public void setUmaviagem(String umaviagem) {
		this.umaviagem = umaviagem;
	}
	public String getUmadatainesquecivel() {
		return umadatainesquecivel;
	}
	public void setUmadatainesquecivel(String umadatainesquecivel) {
		this.umadatainesquecivel = umadatainesquecivel;
	}
	public String getUmamusica() {
		return umamusica;
	}
	public void setUmamusica(String umamusica) {
		this.umamusica = umamusica;
	}
	public String getUmsonho() {
		return umsonho;
	}
	public void setUmsonho(String umsonho) {
		this.umsonho = umsonho;
	}
	public String getUmpresente() {
		return umpresente;
	}
	public void setUmpresente(String umpresente) {
		this.umpresente = umpresente;
	}
	public String getNaogostade() {
		return naogostade;
	}
	public void setNaogostade(String naogostade) {
		this.naogostade = naogostade;
	}
	public String getSuafuncaonaradiont() {
		return suafuncaonaradiont;
	}
	public void setSuafuncaonaradiont(String suafuncaonaradiont) {
		this.suafuncaonaradiont = suafuncaonaradiont;
	}
	public String getOndejatrabalhou() {
		return ondejatrabalhou;
	}
	public void setOndejatrabalhou(String ondejatrabalhou) {
		this.ondejatrabalhou = ondejatrabalhou;
	}
	public String getSenaotrabalhassenanovotemposeria() {
		return senaotrabalhassenanovotemposeria;
	}
	public void setSenaotrabalhassenanovotemposeria(
			String senaotrabalhassenanovotemposeria) {
		this.senaotrabalhassenanovotemposeria = senaotrabalhassenanovotemposeria;
	}
	public String getRadionovotempo() {
		return radionovotempo;
	}
	public void setRadionovotempo(String radionovotempo) {
		this.radionovotempo = radionovotempo;
	}
	public String getUmrecadoparaosouvintes() {
		return umrecadoparaosouvintes;
	}
	public void setUmrecadoparaosouvintes(String umrecadoparaosouvintes) {
		this.umrecadoparaosouvintes = umrecadoparaosouvintes;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Bitmap getImage() {
		return image;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}
	
	
}
