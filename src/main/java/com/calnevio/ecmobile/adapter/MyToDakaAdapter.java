/*
 * Lists bound cards (CARD) in card_list_item rows, each showing the card number, status and
 * validity behind labels, plus a delete button. It extends BeeBaseAdapter but overrides getView
 * directly, and this getView never calls createCellView, createCellHolder or bindData, which all
 * return null. Tapping delete opens a MyAddressDialog. Its positive button posts a Message with
 * what=1 and the card id as text to deleteHandler and closes the dialog, while the negative button
 * only closes it. The caller must set deleteHandler before a confirm.
 */
package com.calnevio.ecmobile.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnevio.BeeFramework.adapter.BeeBaseAdapter;
import com.calnevio.R;
import com.calnevio.ecmobile.MyAddressDialog;
import com.calnevio.ecmobile.protocol.CARD;

import java.util.ArrayList;
import java.util.List;

public class MyToDakaAdapter extends BeeBaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The same list given to the superclass, held by reference.
	 */
	public List<CARD> list;
	public Handler deleteHandler;
	/**
	 * Holds the holder of the row being bound and is replaced on every call.
	 */
	private ViewHolder viewHolde=null;
	/**
	 * Holds the dialog currently open so both of its button handlers can dismiss it.
	 */
	private MyAddressDialog mydialog;
	public MyToDakaAdapter(Context c,ArrayList<CARD> dataList) {
		super(c, dataList);
		context = c;
		list = dataList;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public View createCellView() {
		return null;
	}
	  
	class ViewHolder{
		private TextView card,status,vaild,delete;
	}
	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		return null;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent,BeeCellHolder holder) {
		return null;
	}

	@Override
	public View getView(final int position, View cellView, ViewGroup parent) {
		 if(cellView==null){
			 viewHolde=new ViewHolder();
			 cellView = inflater.inflate(R.layout.card_list_item, null);
			 viewHolde.card = (TextView) cellView.findViewById(R.id.card_tv);
			 viewHolde.delete = (TextView) cellView.findViewById(R.id.del_tv);
			 viewHolde.status=(TextView) cellView.findViewById(R.id.status_tv);
			 viewHolde.vaild=(TextView) cellView.findViewById(R.id.valid_tv);
			 cellView.setTag(viewHolde);
		 }else {
			 viewHolde = (ViewHolder) cellView.getTag();
		 }
		 // With a null or empty list, the row is returned without text or a delete listener.
		 if(list!=null && list.size()>0){
			 viewHolde.card.setText("卡号:"+list.get(position).card_sn);
			 viewHolde.status.setText("状态:"+list.get(position).status);
			 viewHolde.vaild.setText("有效期:"+list.get(position).validity);
		 	// Replaced on each bind and captures the final position, so it targets the card this
		 	// row now shows.
		 	viewHolde.delete.setOnClickListener(new View.OnClickListener() {	
		 		@Override
		 		public void onClick(View view) {
		 			mydialog=new MyAddressDialog(context, "标题", "确认解绑？");
		 			mydialog.show();
		 			mydialog.negative.setOnClickListener(new View.OnClickListener() {
		 				@Override
		 				public void onClick(View v) {
		 					mydialog.dismiss();
		 				}
		 			});
		 			mydialog.positive.setOnClickListener(new View.OnClickListener() {
		 				@Override
		 				public void onClick(View v) {
		 					Message mg =new Message();
		 					mg.what=1;
		 					// Appending "" turns the id into a String, so obj is always text for
		 					// the handler.
		 					mg.obj =list.get(position).id+"";
		 					deleteHandler.sendMessage(mg);
		 					mydialog.dismiss();
		 				}
		 			});
		 		}
		 	});
		  }
		 return cellView;
	}
}
