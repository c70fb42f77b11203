package com.database;

/**
 * Names of the saved-login tables. The account table is the one MaDataBase already defines
 * (MaDataBase.TABLE_ACCOUNT): select it with MaDataBase.selectAccountTable and work on it through
 * MaDataBase, there is no second copy of it.
 */
public class UserDataBase 
{
	/**
	 * Same table name as MaDataBase.TABLE_ACCOUNT, so both names reach the same rows.
	 */
	public static final String TABLE_ACCOUNT = MaDataBase.TABLE_ACCOUNT;
}
