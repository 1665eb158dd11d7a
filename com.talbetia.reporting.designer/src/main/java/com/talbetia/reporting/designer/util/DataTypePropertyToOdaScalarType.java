package com.talbetia.reporting.designer.util;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the KNIME data type literals to the ODA scalar type codes.
 *
 */
public final class DataTypePropertyToOdaScalarType {
	private DataTypePropertyToOdaScalarType() {
		// do not instantiate
	}

	private static final Map<String, Integer> MAPPING = new HashMap<String, Integer>();

	static {
		// type codes as defined in java.sql.Types
		MAPPING.put("float", Types.DOUBLE);
		// decimal shares the float code.
		MAPPING.put("decimal", Types.DOUBLE);

		MAPPING.put("integer", Types.INTEGER);

		MAPPING.put("string", Types.VARCHAR);

		MAPPING.put("blob", Types.BLOB);
	}

	/**
	 * Maps the given KNIME data type literal to an ODA scalar type code.
	 *
	 * @param dataTypePropertyLiteral
	 *            the KNIME data type identifying literal e.g. integer, float...
	 * @return the ODA scalar type code of the type
	 */
	public static int getTypeCodeFor(final String dataTypePropertyLiteral) {
		// The lookup is case-sensitive. An unknown or null literal makes get return null, which
		// throws NullPointerException on unboxing.
		return MAPPING.get(dataTypePropertyLiteral);
	}
}
