/*
 * Product-name result: an inner record of name length and name bytes, created empty.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_3_ProdName  extends SHACMDRESULT{
	public class SPRODNAME{
		public int nNameLen;
		public byte[] pName;
	}
	public SPRODNAME _3_prod_name ;
	public SHACMDRESULT_4_Cmd_3_ProdName() {
		_3_prod_name = new SPRODNAME();
	}
}
