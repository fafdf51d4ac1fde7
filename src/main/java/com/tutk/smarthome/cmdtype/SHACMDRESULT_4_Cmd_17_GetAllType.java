/*
 * Result of a get-all-types query: a count and a list of Integer types, both held in a record the
 * constructor creates with an empty list.
 */
package com.tutk.smarthome.cmdtype;

import java.util.ArrayList;

public class SHACMDRESULT_4_Cmd_17_GetAllType extends SHACMDRESULT {
	public class SGETALLTYPE{
		public int nNumOfGetAllType;
		public ArrayList<Integer> pGetAllType;
		public SGETALLTYPE() {
			pGetAllType = new ArrayList<Integer>();
		}
	}
	public SGETALLTYPE _17_get_all_type ;
	public SHACMDRESULT_4_Cmd_17_GetAllType() {
		_17_get_all_type = new SGETALLTYPE();
	}
}
