package com.welrivo.carduola.model;

import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.common.CarduolaUtil;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.android.framework.db.Table;
import org.android.framework.db.TableID;
import org.android.framework.db.TableInt;
import org.android.framework.db.TableString;

/**
 * 会员相关信息
 * 
 */
@Table(TableName = "Member")
public final class Member implements Serializable {

	private static final long serialVersionUID = 8073953382020911343L;

	/**
	 * ID
	 */
	@TableID(increase = TableID.INCREASE_TYPE.AUTO)
	@TableInt
	private int id;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	} 
	/**
	 * 标识
	 */
	@TableString(length = 32)
	private String guid;

	/**
	 * 用户账号
	 */
	@TableString(length = 32)
	private String loginName;
	/**
	 * 姓名
	 */
	@TableString(length = 32)
	private String name;

	private String password;
	/**
	 * 系统生成ID
	 */
	@TableString(length = 32)
	private String memberNo;
	/**
	 * 性别:男/女
	 */
	private String sex;
	/**
	 * 年龄
	 */
	private String age;
	/**
	 * 邮箱
	 */
	private String email;
	/**
	 * qQ账号
	 */
	private String qqNumber;
	/**
	 * 生日
	 */
	private String birthday; 
		
	/***
	 * 新浪微博
	 */
	private String sinaWeiBo;
	/**
	 * 地址
	 */
	private String address;
	
	/** 是否已同步会员卡信息 **/
	private boolean bHaveSync;

	/** 会员卡信息 **/
	private final TreeMap<String, MemberCard> cardMap;
	private final ArrayList<MemberCard> mServerCardList;
	private BigDecimal accountBalance;
	/** 积分兑换比例 **/
	private double integral_exchange;
	/** 缓存用户积分 */
	private String integral;

	/**
	 * 消费日期
	 */
	private String lastPayTime;
	public static enum MemberStatus {
		/** 未激活 */
		UNACTIVATE,
		/** 激活 */
		ACTIVATE,
		/** 未知 */
		UNKOWN,;
		
		/**
		 * 根据代号解析所属枚举类型
		 * 
		 * @return 枚举类型
		 */
		public static MemberStatus creat(String status) {
			// A null status throws NullPointerException. Anything other than "0" or "1", not only
			// "2", gives UNKOWN.
			return status.equals("0") ? UNACTIVATE : (status.equals("1") ? ACTIVATE
					: (status.equals("2") ? UNKOWN :UNKOWN));
		}
	}
		
	
	/**
	 *电话号码
	 */
	@TableString(length = 16)
	private String phoneNumber;
	/**
	 * 用户状态
	 */
	private MemberStatus status;
	
	/*安全密码*/	
	@TableString(length = 64)
	private String safePassword;
	/**
	 * 会话
	 */
	private String sessionToken;

	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 *备注
	 */
	private String remark;

	/**
	 * Both collections must exist before reset(), because reset() clears them.
	 */
	public Member() {
		cardMap = new TreeMap<String, MemberCard>();
		mServerCardList = new ArrayList<MemberCard>();
		this.reset();
	}

	/**
	 * 此处判断是否需要从服务器获取数据 为优化处理，当需重新进入程序中，不需再次进入解析所有数据，只判断是否需要执行登录
	 * 
	 * @return 本地已有会员卡或已同步时为真
	 */
	public boolean needLoadMemberBaseInfo() {
		return cardMap.isEmpty() ? this.bHaveSync : true;
	}

	/**
	 * 用户进行刷新，重置同步状态
	 */
	public void onRefresh() {
		// 用户进行刷新
		bHaveSync = false;
		// 进行清空处理
		cardMap.clear();
	}

	/**
	 * getCardListByMember member
	 * 
	 * @param webRespnse
	 *            web服务调用，异常处理
	 */
	public void loadMemberBaseInfo(WebResponse webRespnse) {

		if (isLogin()) {
			// 从数据库中读取安全密码
			AccessDatabase.getAccessDatabase().loadMemberSafePassword(this);
			// 进行数据库读取
			this.readLocalMemberCard();

			Iterator<Map.Entry<String, MemberCard>> iter = cardMap.entrySet()
					.iterator();

			StringBuilder strGuids = new StringBuilder();
			// A TreeMap iterates in key order, so the same set of cards always gives the same hash.
			while (iter.hasNext()) {
				Map.Entry<String, MemberCard> entry = iter.next();

				String strCardInfoGuid = entry.getValue().getCardGuid();
				if (strCardInfoGuid != null) {
					strGuids.append(strCardInfoGuid);
				}
			}

			int guidsHash = CarduolaUtil
					.BKDRHash(strGuids.toString());

			// 查询用户会员卡信息 guid不能为空
			CarduolaService.getCarduolaService().queryCardListByMember(this,
					guidsHash, webRespnse);
		}
	}

	/**
	 * addNewCardInfo member
	 * 
	 * @param newCard
	 */
	public void addNewCardInfo(MemberCard newCard) {
		// 条件 check card valid
		if (checkMemberCardValid(newCard)) {
			// 进行录入查看，用户是否清理缓存处理
			MemberCard card = cardMap.get(newCard.getCardGuid());
			// 如果本地没有数据进行加入存储
			if (card == null) {
				// 新会员卡加入
				cardMap.put(newCard.getCardGuid(), newCard);
				// 进行本地数据录入
				AccessDatabase.getAccessDatabase().saveObject(newCard);
			}
		}
	}

	/**
	 * remove card
	 * 
	 * @param newCard
	 */
	public void removeCardInfo(MemberCard newCard) {
		// 条件 check card valid
		if (checkMemberCardValid(newCard)) {
			// remove returns null when no card has this guid; then nothing is deleted.
			MemberCard card = cardMap.remove(newCard.getCardGuid());
			// 从本地数据库删除
			if (card != null) AccessDatabase.getAccessDatabase().deleteObject(card);
		}
	}

	private boolean checkMemberCardValid(MemberCard card) {
		// 条件
		return card != null && card.getCardGuid() != null;
	}

	public ArrayList<MemberCard> getServerCardList() {
		return this.mServerCardList;
	}

	/**
	 * 从本地数据库读取会员卡
	 */
	public void readLocalMemberCard() {
		// 先清空
		cardMap.clear();
		// 查询主库信息
		StringBuilder sb = new StringBuilder(256);
		// 构造查询
		sb.append(" memberGuid = '");
		sb.append(this.getGuid());
		sb.append("' ");
		// 最终执行
		ArrayList<MemberCard> cardList = AccessDatabase.getAccessDatabase()
				.queryAllObject(
						MemberCard.class,
						new String[] { "memberGuid" },
						new String[] {this.getGuid() });

		// A later row with the same cardGuid replaces an earlier one. A null cardGuid throws
		// NullPointerException, since a TreeMap with natural ordering rejects null keys.
		for (MemberCard card : cardList) {
			cardMap.put(card.getCardGuid(), card);
		}
	}

	/**
	 * write to local.
	 */
	public void writeLocalMemberCard() {

		// 先进行数据库数据清理
		AccessDatabase access = AccessDatabase.getAccessDatabase();

		// 清理会员卡信息数据信息
		access.deleteTable(MemberCard.class);

		// 清理结束后，进行存储
		// The list passed on is typed ArrayList<Object>, and Java generics do not let
		// ArrayList<MemberCard> stand in for it.
		ArrayList<Object> outModels = new ArrayList<Object>();
		for (MemberCard card : this.mServerCardList) {
			// 重新获取到，进行临时列表中，移动管理
			outModels.add(card);
		}

		// With an empty server list the table stays empty and bHaveSync keeps its previous value.
		if (!outModels.isEmpty()) {
			// 进行数据添加
			access.saveObjectList(outModels);

			bHaveSync = true;
		}
	}

	/**
	 * 依据服务器端类型决定返吖
	 * 
	 * @param strTypeGuid
	 *            服务器端类型，类型ＩＤ为卡精灵唯一标识
	 * @return
	 */
	public MemberCard getMemberCardByType(String strTypeGuid) {
		// Linear scan in key order that returns the first match. It returns null when nothing
		// matches or when strTypeGuid is null.
		Iterator<Map.Entry<String, MemberCard>> iter = cardMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, MemberCard> entry = iter.next();
			if (entry.getValue().getCardTypeGuid() != null
					&& entry.getValue().getCardTypeGuid().equals(strTypeGuid)) {
				return entry.getValue();
			}
		}
		return null;
	}

	public BigDecimal getAccountBalance() {
		return accountBalance;
	}

	/**
	 * A null argument throws NullPointerException, and non-numeric text throws
	 * NumberFormatException. "12.50" keeps its scale of 2.
	 */
	public void setAccountBalance(String accountBalance) {
		this.accountBalance = new BigDecimal(accountBalance);
	}

	public String getGuid() {
		return guid;
	}

	/**
	 * Live map: changes made through it skip the database.
	 */
	public TreeMap<String, MemberCard> getMemberCardMap() {
		return this.cardMap;
	}

	/***
	 * 从客户端 获取会员卡列表
	 */
	public void getMemberCardList(ArrayList<MemberCard> cardArray) {
		// 成员卡加入cardArray
		Iterator<Map.Entry<String, MemberCard>> iter = cardMap.entrySet()
				.iterator();
		// Appends in key order without clearing cardArray first, so repeated calls duplicate
		// entries.
		while (iter.hasNext()) {
			Map.Entry<String, MemberCard> entry = iter.next();
			// 进行录入
			cardArray.add(entry.getValue());
		}
	}

	/**
	 * 检查是否已经申请了GuidCardTypeGuid的会员卡
	 * 
	 * @param cardTypeGuid
	 *            卡种类
	 * @return 真为拥有会员卡
	 */
	public boolean checkCardApplied(String cardTypeGuid) {
		// The ternary binds loosest, so the whole && chain is its condition. The result is false
		// when logged out or when the type is null or empty.
		return this.isLogin() && cardTypeGuid != null
				&& !cardTypeGuid.isEmpty() ? getMemberCardByType(cardTypeGuid) != null
				: false;

	}

	/**
	 * set Mem member
	 * 
	 * @param guid MemberGuid
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * getCurrentIntergral: 当前用户积分总数 *
	 */
	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	/**
	 * getCurrentIntergral_Exchange: 当前用户兑换处理类型 *
	 */
	public void setIntegral_Exchange(double _exchangeProp) {
		this.integral_exchange = _exchangeProp;
	}

	public double getIntegral_Exchange() {
		return this.integral_exchange;
	}

	public String getLastPayTime() {
		return this.lastPayTime;
	}

	/**
	 * setLastPayTime: 设置最近一次消费记录时间 *
	 */
	public void setLastPayTime(String lastPayTime) {
		this.lastPayTime = lastPayTime;
	}

	/**
	 * getUserPhoneNum
	 * 
	 * @return
	 */
	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	/**
	 * set phone number *
	 */
	public void setPhoneNumber(String phoneNum) {
		this.phoneNumber = phoneNum;
	}

	/**
	 * get name
	 * 
	 * @return
	 */
	public String getName() {
		return this.name;
	}
	/**
	 * get create time
	 */
	public String getCreateTime() {
		return this.createTime;
	}
	/**
	 * set create time
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * set name
	 * 
	 * @param _name
	 *            name
	 */
	public void setName(String _name) {
		this.name = _name;
	}

	/**
	 * setLoginName: 设置会员卡登录用户名 *
	 */
	public void setLoginName(String _strName) {
		this.loginName = _strName;
	}

	public String getLoginName() {
		return this.loginName;
	}
	/**
	 * get pass word
	 */
	public String getPassword() {
		return this.password;
	}
	/**
	 * set pass word
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * setter & getter of 安全密码.
	 */
	public String getSafePassword() {
		return this.safePassword;
	}
	public void setSafePassword(String password) {
		this.safePassword = password;
	}
	/**
	 * setter & getter of 邮箱
	 */
	public String getEmail() {
		return this.email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * setter & getter of qQ账号
	 */
	public String getQQNumber() {
		return this.qqNumber;
	}
	public void setQQNumber(String qqnumber) {
		this.qqNumber = qqnumber;
	}	
	/**
	 * setter & getter of Sina WeiBo
	 */
	public String getSinaWeiBo() {
		return this.sinaWeiBo;
	}
	public void setSinaWeiBo(String sinaweibo) {
		this.sinaWeiBo = sinaweibo;
	}
	/**
	 * setter & getter of 年龄
	 */
	public String getAge() {
		return this.age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	/**
	 * setter & getter of 性别：男/女
	 */
	public String getSex() {
		return this.sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	/**
	 * setter & getter of 生日
	 */
	public String getBirthday() {
		return this.birthday;
	}
	public void setBirthday(String _birthday) {
		this.birthday = _birthday;
	}
	/**
	 * getMemStatus
	 * 
	 * @return
	 */
	public MemberStatus getMemberStatus() {
		return this.status;
	}

	/**
	 * set mem status *
	 */
	public void setMemberStatus(MemberStatus _status) {
		this.status = _status;
	}

	/**
	 * getter & setter of 地址
	 */
	public String getAddress() {
		return this.address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getSessionToken() {
		 return this.sessionToken;
	}
	public void setSessionToken(String token) {
		this.sessionToken = token;
	}
	/**
	 * setter & getter of 备注
	 */
	public String getRemark() {
		return this.remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	/**
	 * set Mem No
	 * 
	 * @param strNo
	 */
	public void setMemberNo(String strNo) {
		this.memberNo = strNo;
	}

	/**
	 * getMemberNo
	 * 
	 * @return
	 */
	public String getMemberNo() {
		return this.memberNo;
	}

	/**
	 * reset() sets guid to "", so a reset member counts as logged out.
	 */
	public boolean isLogin() {
		// guid不为空即已登录
		return this.guid != null && !this.guid.isEmpty();
	}

	/**
	 * Clears cards only in memory, and database rows remain. id, loginName and lastPayTime are not
	 * reset.
	 */
	public void reset() {
		this.safePassword = "";
		this.memberNo = "";
		this.remark = "";
		this.birthday = "";
		this.address = "";
		this.qqNumber = "";
		this.email = "";
		this.sex = "";
		this.age = "";
		this.createTime = "";
		this.safePassword = "";
		this.password = "";
		phoneNumber = "";
		name = "";
		guid = "";
		this.sessionToken  = "";
		status = MemberStatus.UNACTIVATE;
		this.integral = "0";
		this.integral_exchange = 0;
		// 清理会员卡信息
		cardMap.clear();
		// 清理服务器端本地临时数据
		mServerCardList.clear();

		bHaveSync = false;

		accountBalance = BigDecimal.ZERO;
	}
}
