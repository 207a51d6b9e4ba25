package com.prirezo.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class SerialTest {

    @Test
    void storesANullSerialAsSqlNullAndReadsItBack() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:derby:memory:serial;create=true")) {
            connection.createStatement().execute("CREATE TABLE LINK (ID INT, PARENT_SERIAL BIGINT)");
            PreparedStatement insert = connection.prepareStatement("INSERT INTO LINK VALUES (?, ?)");
            insert.setInt(1, 1);
            new Serial().set(insert, 2);
            insert.executeUpdate();
            insert.setInt(1, 2);
            new Serial("42").set(insert, 2);
            insert.executeUpdate();
            ResultSet rows = connection.createStatement().executeQuery("SELECT PARENT_SERIAL FROM LINK ORDER BY ID");
            rows.next();
            assertTrue(Serial.get(rows, 1).isNull());
            rows.next();
            assertEquals(new Serial("42"), Serial.get(rows, 1));
        }
    }
}
