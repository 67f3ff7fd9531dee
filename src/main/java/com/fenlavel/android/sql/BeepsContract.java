/*
 * Holds the SQLite table and column names for stored beeps, so code that builds queries and values
 * can share a single spelling of each name.
 */
package com.fenlavel.android.sql;

import android.provider.BaseColumns;

public final class BeepsContract {

	public BeepsContract() {
	}

	/* Inner class that defines the table contents */
	public static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = "beep";
		public static final String COLUMN_NAME_TYPE = "type";
		public static final String COLUMN_NAME_CONTENT = "content";
		public static final String COLUMN_NAME_CREATEDDATE = "createdDate";
		public static final String COLUMN_NAME_SEENDATE = "seenDate";
		public static final String COLUMN_NAME_SENDERAVATARURI = "senderAvatarUri";
		public static final String COLUMN_NAME_ISSEEN = "isSean";
		public static final String COLUMN_NAME_BYID = "byId";
		/**
		 * Entry also inherits BaseColumns._ID ("_id"), so this table's name set has both _id and
		 * id as separate columns.
		 */
		public static final String COLUMN_NAME_ID = "id";
	}

}
