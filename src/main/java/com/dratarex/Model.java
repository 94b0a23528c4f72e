package com.dratarex;

//visibilita' dell'icona di una riga della lista profili

public class Model {
    private int visibility;
    
    public Model(int _visibility) {
        this.visibility=_visibility;
    }

    /**
     * Returns the stored View constant, such as View.VISIBLE or View.GONE.
     */
    public int getVisibility(){
        return visibility;
    }
    
    public void setVisibility(int _visibility){
    	visibility=_visibility;
    }
}
