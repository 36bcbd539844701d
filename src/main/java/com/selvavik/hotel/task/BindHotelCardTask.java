/*
 * Binds a hotel-group membership card to the user's account. The constructor copies the card
 * holder's details from the WebSession for the given brand, and loading sends them all to
 * InmallProtocol.cardBind, returning the resulting HotelCard.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.WebSession;

public class BindHotelCardTask extends InnmallTask<HotelCard>{
	
	String brandType;
	String userName;
	String cardNo;
	String cardName;
	String mobile;
	String userpoint;//积分
	String name; // 姓名
	String idcard; //身份证号码
	String email;//邮箱
	
	public BindHotelCardTask(Context context,String brandType) {
		// Delegates with an empty string as the message.
		this(context,brandType,"");
	}
	
	public BindHotelCardTask(Context context,String brandType,String putMsg) {
		super(context,putMsg);
		this.brandType = brandType;
		// For a null or empty brandType no session values are read, so all card fields stay null
		// and are sent to cardBind as null.
		if (!TextUtils.isEmpty(brandType)) {
			// The brand string is mapped to a group type that selects which WebSession instance
			// holds the stored keys.
			int type = TypeUtils.hotelGroupTotype(brandType);
			this.cardName =  WebSession.getInstance(InnmallApp.getInstance(),type).getValue("session.userrank");
			this.userName =  WebSession.getInstance(InnmallApp.getInstance(),type).getValue("username");
			this.cardNo =  WebSession.getInstance(InnmallApp.getInstance(),type).getValue("session.cardno");
			this.mobile =  WebSession.getInstance(InnmallApp.getInstance(),type).getValue("session.mobile");
			this.userpoint =  WebSession.getInstance(InnmallApp.getInstance(),type).getValue("session.userpoint");
			this.name =  WebSession.getInstance(InnmallApp.getInstance(),type).getValue("session.name");
			this.idcard =  WebSession.getInstance(InnmallApp.getInstance(),type).getValue("session.idcard");
			this.email = WebSession.getInstance(InnmallApp.getInstance(),type).getValue("session.email");
		}
	}
	
	@Override
	protected HotelCard onTaskLoading() throws Exception {
		return doBind();
	}

	public HotelCard doBind() throws Exception {
		HotelCard card = InmallProtocol.cardBind(brandType, userName, cardNo,cardName,mobile,userpoint,name,idcard,email);
		return card;
	}
	
}
