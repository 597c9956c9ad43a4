package me.alvetia.plugin.sdc;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EsdcTest {

    @Test
    public void statusWithNoCardInTheReaderReports1300() throws Exception {
        EsdcHost host = new EsdcHost();
        Esdc esdc = host.esdc(false);

        JSONObject status = EsdcHost.call(esdc::getStatus);

        assertEquals("[\"1300\"]", status.getJSONObject("data").getJSONArray("gsc").toString());
    }
}
