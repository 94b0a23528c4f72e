/*
 * A mutable record of one gift: product, brand, model, price and age ranges, gender, tags, integer
 * category scores, currency, event, status, rank, image id and raw photo bytes. Each field has a
 * plain getter and setter that stores or returns the value as given, with no checks or copies.
 * Defaults come from the field initializers. The five-argument constructor also marks the gift
 * "tobuy", while the no-argument one leaves status null.
 */
package com.dratarex;

public class Gift {
    /**
     * Gender starts as "-". The other strings stay null until a setter or constructor fills them.
     */
    String _brand, _model, _description, _link, _gender="-", _product, _SportTag, _HobbyTag,
    _tag1, _tag2, _currency, _event, _status;
    double _MinPrice, _MaxPrice;
    /**
     * _MaxAge starts at 100, so a gift built with the no-argument constructor covers ages 0 to
     * 100. The category scores, _imageId and _toAdd are set to 0 here, while _id and _rank get 0
     * as Java's default.
     */
    int _id, _MinAge, _MaxAge=100, _sport=0, _culture=0, _adventure=0,_freak=0,
            _tech=0, _classic=0, _romantic=0, _funny=0, _drink=0,_imageId=0, _toAdd=0, _rank;
    /**
     * Photo bytes held by reference. getPhoto returns the same array that setPhoto received.
     */
    byte[] _photo;

	/**
	 * Leaves every field at its initializer or Java default, including a null _status.
	 */
	public Gift() {
		
	}


	/**
	 * Fills only id, product, both age bounds and MinPrice. MaxPrice stays 0.0, and brand, model,
	 * tags, currency and event stay null.
	 */
	public Gift(int id, String product, int MinAge, int MaxAge, 
			double MinPrice) {
		this._id = id;
		this._product=product;
		this._MinAge=MinAge;
		this._MaxAge=MaxAge;
		this._MinPrice=MinPrice;
        // Only this constructor gives a status. A gift made with the no-argument constructor has
        // none until setStatus runs.
        this._status="tobuy";
	}

	 public int getID(){
	     return this._id;
	 }
	 
	 public void setID(int id){
	     this._id = id;
	 }

	public String getProduct(){
	     return this._product;
	 }
	 
	 public void setProduct(String product){
	     this._product = product;
	 }
	
	public String getModel(){
	     return this._model;
	 }
	 
	 public void setModel(String model){
	     this._model = model;
	 }
	 
	 public String getBrand(){
	     return this._brand;
	 }
	 
	 public void setBrand(String brand){
	     this._brand = brand;
	 }

	 public String getDescription(){
	     return this._description;
	 }
	 
	 public void setDescription(String description){
	     this._description = description;
	 }
	 
	 public String getLink(){
	     return this._link;
	 }
	 
	 public void setLink(String link){
	     this._link = link;
	 }
	 
	 public int getMinAge(){
	     return this._MinAge;
	 }
	 
	 public void setMinAge(int MinAge){
	     this._MinAge = MinAge;
	 } 
	 
	 public int getMaxAge(){
	     return this._MaxAge;
	 }
	 
	 /**
	  * Stored as given, with no comparison against _MinAge.
	  */
	 public void setMaxAge(int MaxAge){
	     this._MaxAge = MaxAge;
	 }
	 
	 public double getMaxPrice(){
	     return this._MaxPrice;
	 }
	 
	 /**
	  * Stored as given, with no comparison against _MinPrice. A gift from the five-argument
	  * constructor keeps 0.0 here until this is called.
	  */
	 public void setMaxPrice(double MaxPrice){
	     this._MaxPrice = MaxPrice;
	 }

	 public double getMinPrice(){
	     return this._MinPrice;
	 }
	 
	 public void setMinPrice(double MinPrice){
	     this._MinPrice = MinPrice;
	 }

	 public String getCurrency(){
	     return this._currency;
	 }
	 
	 public void setCurrency(String c){
	     this._currency = c;
	 }

	 public String getGender(){
	     return this._gender;
	 }
	 
	 public void setGender(String gender){
	     this._gender = gender;
	 }
	 
	 public int getSport(){
	     return this._sport;
	 }
	 
	 public void setSport(int sport){
	     this._sport = sport;
	 }
	 
	 public int getCulture(){
	     return this._culture;
	 }
	 
	 public void setCulture(int culture){
	     this._culture = culture;
	 }
	 
	 public int getAdventure(){
	     return this._adventure;
	 }
	 
	 public void setAdventure(int adventure){
	     this._adventure = adventure;
	 }
	 
	 public int getTech(){
	     return this._tech;
	 }
	 
	 public void setTech(int tech){
	     this._tech = tech;
	 }
	 
	 public int getFreak(){
	     return this._freak;
	 }
	 
	 public void setFreak(int freak){
	     this._freak = freak;
	 }
	 
	 public int getRomantic(){
	     return this._romantic;
	 }
	 
	 public void setRomantic(int romantic){
	     this._romantic = romantic;
	 }
	 
	 public int getClassic(){
	     return this._classic;
	 }
	 
	 public void setClassic(int classic){
	     this._classic = classic;
	 }
	 
	 public int getFunny(){
	     return this._funny;
	 }
	 
	 public void setFunny(int funny){
	     this._funny = funny;
	 }

	 public int getDrink(){
	     return this._drink;
	 }
	 
	 public void setDrink(int drink){
	     this._drink = drink;
	 }
	
	 public void setTag1(String tag1){
	     this._tag1 = tag1;
	 }
	 
	 public String getTag1(){
	     return this._tag1;
	 }
	 
	 public void setTag2(String tag2){
	     this._tag2 = tag2;
	 }
	 
	 public String getTag2(){
	     return this._tag2;
	 }

	 public void setHobbyTag(String tag){
	     this._HobbyTag = tag;
	 }
	 
	 public String getHobbyTag(){
	     return this._HobbyTag;
	 }

	 public void setSportTag(String tag){
	     this._SportTag = tag;
	 }
	 
	 public String getSportTag(){
	     return this._SportTag;
	 }

	 public void setToAdd(int toadd){
	     this._toAdd = toadd;
	 }
	 
	 public int getToAdd(){
	     return this._toAdd;
	 }
	
	public void setImageId(int val){
	     this._imageId = val;
	 }
	 
	 public int getImageId(){
	     return this._imageId;
	 }
	 
	public void setEvent(String val){
	     this._event = val;
	 }
	 
	 public String getEvent(){
	     return this._event;
	 }

    public void setStatus(String status){
        this._status = status;
    }

    public String getStatus(){
        return this._status;
    }

	 public void setRank(int r){
	     this._rank = r;
	 }
	 
	 public int getRank(){
	     return this._rank;
	 }

	 /**
	  * Keeps the caller's array itself, so later writes to that array show through getPhoto.
	  */
	 public void setPhoto(byte[] p){
	     this._photo = p;
	 }
	 
	 public byte[] getPhoto(){
	     return this._photo;
	 }

}
