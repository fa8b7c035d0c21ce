/*
 * Builds two fixed in-memory lookup tables for each TideGraphUtil instance. The first holds 47
 * prefecture entries with codes 1 to 47. The second holds 91 fishing-port entries with codes 0 to
 * 90, and each port is tagged with the code of its prefecture. Display names are read from
 * ResourceManager string resources while the field initializers run, so the lists are filled once
 * during construction. The query methods form a chain: getDisplayPrefectureList gives prefectures
 * in display order, a chosen prefecture's code goes to getFishingPortListByPrefectureCode, and
 * getFishingPort resolves a port code. Every lookup is a linear scan.
 */
package jp.co.fendavex.tankenmarusmart.util;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

/**
 * The nested types are inner classes, not static ones, so a Master, MasterList or
 * FishingPortMaster needs an enclosing TideGraphUtil instance. The two list fields rely on that
 * implicit outer instance when their initializer blocks call new Master and new FishingPortMaster.
 */
public class TideGraphUtil {

	/**
	 * One code and display-name pair; the code is the key that every search in this class matches
	 * on.
	 */
	public class Master {
		int			code;
		String		value;
		
		public Master(int code, String value) {
			this.code  = code;
			this.value = value;
		}
		
		/**
		 * Equality looks only at code, so two entries with the same code and different names
		 * compare equal, and ArrayList methods such as contains, indexOf and remove(Object) match
		 * by code alone.
		 */
		@Override
		public boolean equals(Object o) {
			return (o instanceof Master && ((Master)o).code == this.code);
		}
		public int getCode() {
			return code;
		}

		/**
		 * Changing the code of an entry already in a list changes what getMasterByCode,
		 * getFishingPort and equals match for it, and the list is not reordered.
		 */
		public void setCode(int code) {
			this.code = code;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
	
	/**
	 * ArrayList that adds a lookup by code; the bound T extends Master lets the same class hold
	 * plain prefecture entries or FishingPortMaster entries.
	 */
	public class MasterList<T extends Master> extends ArrayList<T> {
		private static final long serialVersionUID = 1L;

		/**
		 * Scans from the front and returns the first element whose code matches, or null when none
		 * does; with duplicate codes, later entries are never reached. The result is typed as
		 * Master, so a caller holding a MasterList<FishingPortMaster> needs a cast to reach port
		 * fields.
		 */
		public Master getMasterByCode(int code) {
			Master ret = null;
			for(Iterator<T> iterator = this.iterator(); iterator.hasNext(); ) {
				Master s = iterator.next();
				if(s.code == code) {
					ret = s;
					break;
				}
			}
			return ret;
		}

	};
	
	// 都道府県マスタリスト
	public final MasterList<Master>	prefectureMaster = new MasterList<Master>() {
		// Declared because ArrayList is Serializable, which makes this anonymous subclass a
		// serializable class of its own.
		private static final long serialVersionUID = 1L;
		{
			// The instance initializer of this anonymous subclass adds entries in ascending code
			// order 1 through 47, so index i holds code i + 1. The lookups still search by code
			// and do not index by position.
			String name = "";
			name = ResourceManager.STRING.PREFECTURE_1. getString();
			// In every pair below, the resource suffix PREFECTURE_n and the numeric code n are the
			// same number.
			add(new Master(1, name));
			name = ResourceManager.STRING.PREFECTURE_2. getString();
			add(new Master(2, name));
			name = ResourceManager.STRING.PREFECTURE_3. getString();
			add(new Master(3, name));
			name = ResourceManager.STRING.PREFECTURE_4. getString();
			add(new Master(4, name));
			name = ResourceManager.STRING.PREFECTURE_5. getString();
			add(new Master(5, name));
			name = ResourceManager.STRING.PREFECTURE_6. getString();
			add(new Master(6, name));
			name = ResourceManager.STRING.PREFECTURE_7. getString();
			add(new Master(7, name));
			name = ResourceManager.STRING.PREFECTURE_8. getString();
			add(new Master(8, name));
			name = ResourceManager.STRING.PREFECTURE_9. getString();
			add(new Master(9, name));
			name = ResourceManager.STRING.PREFECTURE_10. getString();
			add(new Master(10, name));
			name = ResourceManager.STRING.PREFECTURE_11. getString();
			add(new Master(11, name));
			name = ResourceManager.STRING.PREFECTURE_12. getString();
			add(new Master(12, name));
			name = ResourceManager.STRING.PREFECTURE_13. getString();
			add(new Master(13, name));
			name = ResourceManager.STRING.PREFECTURE_14. getString();
			add(new Master(14, name));
			name = ResourceManager.STRING.PREFECTURE_15. getString();
			add(new Master(15, name));
			name = ResourceManager.STRING.PREFECTURE_16. getString();
			add(new Master(16, name));
			name = ResourceManager.STRING.PREFECTURE_17. getString();
			add(new Master(17, name));
			name = ResourceManager.STRING.PREFECTURE_18. getString();
			add(new Master(18, name));
			name = ResourceManager.STRING.PREFECTURE_19. getString();
			add(new Master(19, name));
			name = ResourceManager.STRING.PREFECTURE_20. getString();
			add(new Master(20, name));
			name = ResourceManager.STRING.PREFECTURE_21. getString();
			add(new Master(21, name));
			name = ResourceManager.STRING.PREFECTURE_22. getString();
			add(new Master(22, name));
			name = ResourceManager.STRING.PREFECTURE_23. getString();
			add(new Master(23, name));
			name = ResourceManager.STRING.PREFECTURE_24. getString();
			add(new Master(24, name));
			name = ResourceManager.STRING.PREFECTURE_25. getString();
			add(new Master(25, name));
			name = ResourceManager.STRING.PREFECTURE_26. getString();
			add(new Master(26, name));
			name = ResourceManager.STRING.PREFECTURE_27. getString();
			add(new Master(27, name));
			name = ResourceManager.STRING.PREFECTURE_28. getString();
			add(new Master(28, name));
			name = ResourceManager.STRING.PREFECTURE_29. getString();
			add(new Master(29, name));
			name = ResourceManager.STRING.PREFECTURE_30. getString();
			add(new Master(30, name));
			name = ResourceManager.STRING.PREFECTURE_31. getString();
			add(new Master(31, name));
			name = ResourceManager.STRING.PREFECTURE_32. getString();
			add(new Master(32, name));
			name = ResourceManager.STRING.PREFECTURE_33. getString();
			add(new Master(33, name));
			name = ResourceManager.STRING.PREFECTURE_34. getString();
			add(new Master(34, name));
			name = ResourceManager.STRING.PREFECTURE_35. getString();
			add(new Master(35, name));
			name = ResourceManager.STRING.PREFECTURE_36. getString();
			add(new Master(36, name));
			name = ResourceManager.STRING.PREFECTURE_37. getString();
			add(new Master(37, name));
			name = ResourceManager.STRING.PREFECTURE_38. getString();
			add(new Master(38, name));
			name = ResourceManager.STRING.PREFECTURE_39. getString();
			add(new Master(39, name));
			name = ResourceManager.STRING.PREFECTURE_40. getString();
			add(new Master(40, name));
			name = ResourceManager.STRING.PREFECTURE_41. getString();
			add(new Master(41, name));
			name = ResourceManager.STRING.PREFECTURE_42. getString();
			add(new Master(42, name));
			name = ResourceManager.STRING.PREFECTURE_43. getString();
			add(new Master(43, name));
			name = ResourceManager.STRING.PREFECTURE_44. getString();
			add(new Master(44, name));
			name = ResourceManager.STRING.PREFECTURE_45. getString();
			add(new Master(45, name));
			name = ResourceManager.STRING.PREFECTURE_46. getString();
			add(new Master(46, name));
			name = ResourceManager.STRING.PREFECTURE_47. getString();
			add(new Master(47, name));
		}
	};

	// 表示順序つきの都道府県マスタリスト
	public ArrayList<Master> getDisplayPrefectureList() {
		// Builds a new list by mapping each code in displayPrefecture, in array order, to its
		// prefectureMaster entry. The array holds 35 codes, so the result has 35 entries, not 47.
		// A code with no matching entry would put null into the list. For example, the first
		// entries are codes 1, 2, 3, 4 and 7, and the sixth is code 13.
		ArrayList<Master>	ret = new ArrayList<Master>();
		// The codes in displayPrefecture are exactly the prefectureRelationCode values used in
		// fishingPortMaster, listed in the order their first port appears there. Every prefecture
		// in this result therefore yields a non-empty port list. A port tagged with a new
		// prefecture code cannot be reached through this list until that code is added to the
		// array.
		for(int i=0;i<displayPrefecture.length; i++) {
			ret.add(prefectureMaster.getMasterByCode(displayPrefecture[i]));
		}
		return ret;
	}
	
	// 港マスタ
	public class FishingPortMaster extends Master {
		/**
		 * Code of the owning entry in prefectureMaster, which getFishingPortListByPrefectureCode
		 * filters on. Port codes are a separate range starting at 0, not prefecture codes.
		 */
		int	prefectureRelationCode;	
		
		public FishingPortMaster(int code, String value, int prefectureRelationCode) {
			super(code, value);
			this.prefectureRelationCode = prefectureRelationCode;
		}

		public int getPrefectureRelationCode() {
			return prefectureRelationCode;
		}

		/**
		 * Reassigning this moves the port into another prefecture's result on the next call to
		 * getFishingPortListByPrefectureCode, because that list is rebuilt on each call.
		 */
		public void setPrefectureRelationCode(int prefectureRelationCode) {
			this.prefectureRelationCode = prefectureRelationCode;
		}
	};

	// 特定の都道府県に対応する港リストを取得
	public ArrayList<Master> getFishingPortListByPrefectureCode(int prefectureCode) {
		// Collects every port whose prefectureRelationCode equals the argument, keeping the order
		// of fishingPortMaster, and returns an empty list rather than null when nothing matches.
		// For example, code 2 yields ports 10 to 13, while code 5 yields an empty list because no
		// port carries 5. The elements are FishingPortMaster objects even though the list is typed
		// as Master.
		ArrayList<Master>	ret = new ArrayList<Master>();
		for(Iterator<FishingPortMaster> iterator = fishingPortMaster.iterator(); iterator.hasNext(); ) {
			FishingPortMaster	item = iterator.next();
			if(prefectureCode == item.prefectureRelationCode) {
				ret.add(item);
			}
		}
		return ret;
	}
	
	// 港番号から港にアクセス
	public FishingPortMaster getFishingPort(int code) {
		// Uses the same first-match linear search as getMasterByCode, but only over
		// fishingPortMaster and typed as FishingPortMaster, so callers reach
		// getPrefectureRelationCode without a cast. Returns null for a code outside 0 to 90, such
		// as 91 or -1.
		FishingPortMaster	ret = null;
		for(Iterator<FishingPortMaster> iterator = fishingPortMaster.iterator(); iterator.hasNext(); ) {
			FishingPortMaster	item = iterator.next();
			if(code == item.code) {
				ret = item;
				break;
			}
		}
		return ret;
	}

	// 港マスタリスト
	public final MasterList<FishingPortMaster>	fishingPortMaster = new MasterList<FishingPortMaster>() {
		private static final long serialVersionUID = 1L;
		{
			// Adds ports in ascending code order 0 to 90, with the prefecture code as the third
			// argument. Each prefecture's ports occupy consecutive codes, for example 0 to 9 for
			// prefecture 1, 10 to 13 for prefecture 2 and 14 to 16 for prefecture 3.
			String name = "";
			name = ResourceManager.STRING.FISHINGPORT_0.getString();
			add(new FishingPortMaster( 0, name, 1));
			name = ResourceManager.STRING.FISHINGPORT_1.getString();
			add(new FishingPortMaster( 1, name, 1));
			name = ResourceManager.STRING.FISHINGPORT_2.getString();
			add(new FishingPortMaster( 2, name, 1));
			name = ResourceManager.STRING.FISHINGPORT_3.getString();
			add(new FishingPortMaster( 3, name, 1));
			name = ResourceManager.STRING.FISHINGPORT_4.getString();
			add(new FishingPortMaster( 4, name, 1));
			name = ResourceManager.STRING.FISHINGPORT_5.getString();
			add(new FishingPortMaster( 5, name, 1));
			name = ResourceManager.STRING.FISHINGPORT_6.getString();
			add(new FishingPortMaster( 6, name, 1));
			name = ResourceManager.STRING.FISHINGPORT_7.getString();
			add(new FishingPortMaster( 7, name, 1));
			name = ResourceManager.STRING.FISHINGPORT_8.getString();
			add(new FishingPortMaster( 8, name, 1));
			name = ResourceManager.STRING.FISHINGPORT_9.getString();
			add(new FishingPortMaster( 9, name, 1));
			name = ResourceManager.STRING.FISHINGPORT_10.getString();
			add(new FishingPortMaster(10, name, 2));
			name = ResourceManager.STRING.FISHINGPORT_11.getString();
			add(new FishingPortMaster(11, name, 2));
			name = ResourceManager.STRING.FISHINGPORT_12.getString();
			add(new FishingPortMaster(12, name, 2));
			name = ResourceManager.STRING.FISHINGPORT_13.getString();
			add(new FishingPortMaster(13, name, 2));
			name = ResourceManager.STRING.FISHINGPORT_14.getString();
			add(new FishingPortMaster(14, name, 3));
			name = ResourceManager.STRING.FISHINGPORT_15.getString();
			add(new FishingPortMaster(15, name, 3));
			name = ResourceManager.STRING.FISHINGPORT_16.getString();
			add(new FishingPortMaster(16, name, 3));
			name = ResourceManager.STRING.FISHINGPORT_17.getString();
			add(new FishingPortMaster(17, name, 4));
			name = ResourceManager.STRING.FISHINGPORT_18.getString();
			add(new FishingPortMaster(18, name, 7));
			name = ResourceManager.STRING.FISHINGPORT_19.getString();
			add(new FishingPortMaster(19, name, 13));
			name = ResourceManager.STRING.FISHINGPORT_20.getString();
			add(new FishingPortMaster(20, name, 13));
			name = ResourceManager.STRING.FISHINGPORT_21.getString();
			add(new FishingPortMaster(21, name, 13));
			name = ResourceManager.STRING.FISHINGPORT_22.getString();
			add(new FishingPortMaster(22, name, 13));
			name = ResourceManager.STRING.FISHINGPORT_23.getString();
			add(new FishingPortMaster(23, name, 13));
			name = ResourceManager.STRING.FISHINGPORT_24.getString();
			add(new FishingPortMaster(24, name, 13));
			name = ResourceManager.STRING.FISHINGPORT_25.getString();
			add(new FishingPortMaster(25, name, 13));
			name = ResourceManager.STRING.FISHINGPORT_26.getString();
			add(new FishingPortMaster(26, name, 14));
			name = ResourceManager.STRING.FISHINGPORT_27.getString();
			add(new FishingPortMaster(27, name, 12));
			name = ResourceManager.STRING.FISHINGPORT_28.getString();
			add(new FishingPortMaster(28, name, 12));
			name = ResourceManager.STRING.FISHINGPORT_29.getString();
			add(new FishingPortMaster(29, name, 12));
			name = ResourceManager.STRING.FISHINGPORT_30.getString();
			add(new FishingPortMaster(30, name, 23));
			name = ResourceManager.STRING.FISHINGPORT_31.getString();
			add(new FishingPortMaster(31, name, 23));
			name = ResourceManager.STRING.FISHINGPORT_32.getString();
			add(new FishingPortMaster(32, name, 22));
			name = ResourceManager.STRING.FISHINGPORT_33.getString();
			add(new FishingPortMaster(33, name, 22));
			name = ResourceManager.STRING.FISHINGPORT_34.getString();
			add(new FishingPortMaster(34, name, 22));
			name = ResourceManager.STRING.FISHINGPORT_35.getString();
			add(new FishingPortMaster(35, name, 22));
			name = ResourceManager.STRING.FISHINGPORT_36.getString();
			add(new FishingPortMaster(36, name, 22));
			name = ResourceManager.STRING.FISHINGPORT_37.getString();
			add(new FishingPortMaster(37, name, 15));
			name = ResourceManager.STRING.FISHINGPORT_38.getString();
			add(new FishingPortMaster(38, name, 15));
			name = ResourceManager.STRING.FISHINGPORT_39.getString();
			add(new FishingPortMaster(39, name, 16));
			name = ResourceManager.STRING.FISHINGPORT_40.getString();
			add(new FishingPortMaster(40, name, 17));
			name = ResourceManager.STRING.FISHINGPORT_41.getString();
			add(new FishingPortMaster(41, name, 27));
			name = ResourceManager.STRING.FISHINGPORT_42.getString();
			add(new FishingPortMaster(42, name, 27));
			name = ResourceManager.STRING.FISHINGPORT_43.getString();
			add(new FishingPortMaster(43, name, 26));
			name = ResourceManager.STRING.FISHINGPORT_44.getString();
			add(new FishingPortMaster(44, name, 28));
			name = ResourceManager.STRING.FISHINGPORT_45.getString();
			add(new FishingPortMaster(45, name, 28));
			name = ResourceManager.STRING.FISHINGPORT_46.getString();
			add(new FishingPortMaster(46, name, 30));
			name = ResourceManager.STRING.FISHINGPORT_47.getString();
			add(new FishingPortMaster(47, name, 30));
			name = ResourceManager.STRING.FISHINGPORT_48.getString();
			add(new FishingPortMaster(48, name, 30));
			name = ResourceManager.STRING.FISHINGPORT_49.getString();
			add(new FishingPortMaster(49, name, 30));
			name = ResourceManager.STRING.FISHINGPORT_50.getString();
			add(new FishingPortMaster(50, name, 30));
			name = ResourceManager.STRING.FISHINGPORT_51.getString();
			add(new FishingPortMaster(51, name, 24));
			name = ResourceManager.STRING.FISHINGPORT_52.getString();
			add(new FishingPortMaster(52, name, 24));
			name = ResourceManager.STRING.FISHINGPORT_53.getString();
			add(new FishingPortMaster(53, name, 24));
			name = ResourceManager.STRING.FISHINGPORT_54.getString();
			add(new FishingPortMaster(54, name, 33));
			name = ResourceManager.STRING.FISHINGPORT_55.getString();
			add(new FishingPortMaster(55, name, 34));
			name = ResourceManager.STRING.FISHINGPORT_56.getString();
			add(new FishingPortMaster(56, name, 34));
			name = ResourceManager.STRING.FISHINGPORT_57.getString();
			add(new FishingPortMaster(57, name, 31));
			name = ResourceManager.STRING.FISHINGPORT_58.getString();
			add(new FishingPortMaster(58, name, 32));
			name = ResourceManager.STRING.FISHINGPORT_59.getString();
			add(new FishingPortMaster(59, name, 32));
			name = ResourceManager.STRING.FISHINGPORT_60.getString();
			add(new FishingPortMaster(60, name, 35));
			name = ResourceManager.STRING.FISHINGPORT_61.getString();
			add(new FishingPortMaster(61, name, 35));
			name = ResourceManager.STRING.FISHINGPORT_62.getString();
			add(new FishingPortMaster(62, name, 37));
			name = ResourceManager.STRING.FISHINGPORT_63.getString();
			add(new FishingPortMaster(63, name, 36));
			name = ResourceManager.STRING.FISHINGPORT_64.getString();
			add(new FishingPortMaster(64, name, 36));
			name = ResourceManager.STRING.FISHINGPORT_65.getString();
			add(new FishingPortMaster(65, name, 38));
			name = ResourceManager.STRING.FISHINGPORT_66.getString();
			add(new FishingPortMaster(66, name, 38));
			name = ResourceManager.STRING.FISHINGPORT_67.getString();
			add(new FishingPortMaster(67, name, 39));
			name = ResourceManager.STRING.FISHINGPORT_68.getString();
			add(new FishingPortMaster(68, name, 39));
			name = ResourceManager.STRING.FISHINGPORT_69.getString();
			add(new FishingPortMaster(69, name, 39));
			name = ResourceManager.STRING.FISHINGPORT_70.getString();
			add(new FishingPortMaster(70, name, 40));
			name = ResourceManager.STRING.FISHINGPORT_71.getString();
			add(new FishingPortMaster(71, name, 40));
			name = ResourceManager.STRING.FISHINGPORT_72.getString();
			add(new FishingPortMaster(72, name, 41));
			name = ResourceManager.STRING.FISHINGPORT_73.getString();
			add(new FishingPortMaster(73, name, 44));
			name = ResourceManager.STRING.FISHINGPORT_74.getString();
			add(new FishingPortMaster(74, name, 42));
			name = ResourceManager.STRING.FISHINGPORT_75.getString();
			add(new FishingPortMaster(75, name, 42));
			name = ResourceManager.STRING.FISHINGPORT_76.getString();
			add(new FishingPortMaster(76, name, 42));
			name = ResourceManager.STRING.FISHINGPORT_77.getString();
			add(new FishingPortMaster(77, name, 42));
			name = ResourceManager.STRING.FISHINGPORT_78.getString();
			add(new FishingPortMaster(78, name, 42));
			name = ResourceManager.STRING.FISHINGPORT_79.getString();
			add(new FishingPortMaster(79, name, 45));
			name = ResourceManager.STRING.FISHINGPORT_80.getString();
			add(new FishingPortMaster(80, name, 43));
			name = ResourceManager.STRING.FISHINGPORT_81.getString();
			add(new FishingPortMaster(81, name, 46));
			name = ResourceManager.STRING.FISHINGPORT_82.getString();
			add(new FishingPortMaster(82, name, 46));
			name = ResourceManager.STRING.FISHINGPORT_83.getString();
			add(new FishingPortMaster(83, name, 46));
			name = ResourceManager.STRING.FISHINGPORT_84.getString();
			add(new FishingPortMaster(84, name, 46));
			name = ResourceManager.STRING.FISHINGPORT_85.getString();
			add(new FishingPortMaster(85, name, 46));
			name = ResourceManager.STRING.FISHINGPORT_86.getString();
			add(new FishingPortMaster(86, name, 46));
			name = ResourceManager.STRING.FISHINGPORT_87.getString();
			add(new FishingPortMaster(87, name, 47));
			name = ResourceManager.STRING.FISHINGPORT_88.getString();
			add(new FishingPortMaster(88, name, 47));
			name = ResourceManager.STRING.FISHINGPORT_89.getString();
			add(new FishingPortMaster(89, name, 47));
			name = ResourceManager.STRING.FISHINGPORT_90.getString();
			// Code 90 is the last port. Ports 87 to 90 belong to prefecture 47, which is also the
			// last code in displayPrefecture.
			add(new FishingPortMaster(90, name, 47));
		}
	};

	// ↓ 表示順の決定
	private int[] displayPrefecture = new int[]{
		 1,  2,  3,  4,  7,
		13, 14, 12,
		23, 22, 15, 16, 17,
		27, 26, 28, 30, 24,
		33, 34, 31, 32, 35,
		37, 36, 38, 39, 40,
		41, 44, 42, 45, 43,
		46, 47
	};

}
