/*
 * A three-column province, city and area picker built from a tree of TCity nodes. onFinishInflate
 * inflates the three pickers into this layout and wires cascading listeners. Finishing a scroll in
 * column one rebuilds columns two and three from the chosen province and its first city, and
 * finishing in column two rebuilds column three. setData fills every column starting at index 0.
 * tCities and indexer hold the level currently shown, and getAreaId looks up the selected area
 * name in indexer.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.TCity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityPicker extends LinearLayout{

	private ScrollerNumberPicker picker1;
	private ScrollerNumberPicker picker2;
	private ScrollerNumberPicker picker3;
	private List<TCity> tProvices;
    /**
     * Children of the currently selected province; initAreas indexes into it, so initCities must
     * run first.
     */
    private List<TCity> tCities;
    private List<TCity> tAreas;
	private ArrayList<String> provices=new ArrayList<String>();
	private ArrayList<String> cities=new ArrayList<String>();
	private ArrayList<String> areas=new ArrayList<String>();
	/**
	 * Maps area name to id for the current city only; a repeated name keeps the last id put.
	 */
	private HashMap<String,Integer> indexer=new HashMap<String,Integer>();
	private String selected;
	
	public CityPicker(Context context) {
		super(context);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int height = LayoutInflater.from(getContext()).inflate(R.layout.layout_city_picker, this).getHeight();
		System.out.println(height+"height");
		picker1=(ScrollerNumberPicker) findViewById(R.id.first_picker);
		picker2=(ScrollerNumberPicker) findViewById(R.id.second_picker);
		picker3=(ScrollerNumberPicker) findViewById(R.id.third_picker);
		
		
		picker1.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			
			@Override
			public void selecting(int id, String text) {
				
			}
			
			@Override
			public void endSelect(int id, String text) {
				// id is used as the province position; the city column resets to its first entry
				// and the areas are rebuilt from city 0.
				initCities(id);
				picker2.setData(cities);
				picker2.setDefault(0);
				initAreas(0);
				picker3.setData(areas);
				picker3.setDefault(0);
			}
		});
		
		picker2.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			
			@Override
			public void selecting(int id, String text) {
				
			}
			
			@Override
			public void endSelect(int id, String text) {
				// A new city only rebuilds the area column, and its selection resets to the first
				// entry.
				initAreas(id);
				picker3.setData(areas);
				picker3.setDefault(0);
			}
		});
		
		picker3.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			
			@Override
			public void selecting(int id, String text) {
				
			}
			
			@Override
			public void endSelect(int id, String text) {
				
			}
		});
		
	}
	
	public void setData(List<TCity> data){
		tProvices = data;
		initProvinces();
		picker1.setData(provices);
		picker1.setDefault(0);
		initCities(0);
		picker2.setData(cities);
		picker2.setDefault(0);
		initAreas(0);
		picker3.setData(areas);
		picker3.setDefault(0);
	}
	
	public String getFirstSelected(){
		selected=picker1.getSelectedText();
		return selected;
	}
	
	public String getSecondSelected(){
		// When the second column holds fewer than two entries, it adds an empty string to the
		// address.
		if(picker2.getData().size()<2){
			selected="";
	    }else{
	        selected=picker2.getSelectedText();
	    }
		
		return selected;
	}
	
	public String getThirdSelected(){
		selected=picker3.getSelectedText();
		return selected;
	}
	
	public String getSelectedAddress(){
		// Joins the three names with no separator: province A, city B and area C give "ABC".
		return getFirstSelected()+getSecondSelected()+getThirdSelected();
	}
	
	public int getAreaId(){
		String selected=getThirdSelected();
		// Resolves the area name through indexer, which reflects only the most recent initAreas
		// call.
		return indexer.get(selected);
	}

	private void initProvinces(){
		provices.clear();
		for(TCity city:tProvices){
			provices.add(city.name);
		}
	}
	
	private void initCities(int position){
		cities.clear();
		TCity province=tProvices.get(position);
		tCities=province.nextArea;
		for(TCity city:tCities){
			cities.add(city.name);
		}
	}
	
	private void initAreas(int position){
		areas.clear();
		indexer.clear();
		TCity city=tCities.get(position);
		tAreas=city.nextArea;
		for(TCity tmp:tAreas){
			areas.add(tmp.name);
			indexer.put(tmp.name, tmp.id);
		}
	}
}
