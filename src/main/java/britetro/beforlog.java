/*
 * Supplies shared JUnit fixtures to the test classes that extend it. Before each test it sets an
 * empty root path and the server name, and it prints start and end banners around each test. It
 * also builds EasyMock HttpServletRequest doubles from parameter maps, each backed by a strict
 * session mock that returns a fixed User. Its last helper reads text files relative to the
 * classpath root.
 */
package britetro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;

import weaver.general.GCONST;
import weaver.hrm.User;

import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.createStrictMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;

public class beforlog {

    @Before
    public void init(){
        GCONST.setRootPath("");
        GCONST.setServerName("ecology");
        System.out.println("----------------开始----------------");
    }

    @After
    public void demoAfter() throws Exception {
        System.out.println("-----------------结束---------------");
    }

    /**
     * Each map entry becomes one expected getParameter call that returns the value's toString, so
     * values must be non-null. replay runs before the request is returned, so callers cannot add
     * expectations afterwards.
     */
    public HttpServletRequest CreateHttpServletOrmap(Map<String, Object> map){
        HttpServletRequest httpServletRequest = createMock(HttpServletRequest.class);
        for(String key : map.keySet()){
            expect(httpServletRequest.getParameter(key)).andReturn(map.get(key).toString());
        }
        // On top of the map keys, the mock expects fixed parameters, among them the belong-to user
        // id and type. Under a default mock each expected call is allowed once and any unexpected
        // call fails.
        expect(httpServletRequest.getParameter("2123")).andReturn("123");
        HttpSession session = createStrictMock(HttpSession.class);
        expect(httpServletRequest.getParameter("f_weaver_belongto_userid")).andReturn("1");
        expect(httpServletRequest.getParameter("f_weaver_belongto_usertype")).andReturn("0");
        expect(session.getAttribute("weaver_user@bean")).andReturn(new User(290464));
        // andStubReturn lets getSession(true) be called any number of times, unlike the other
        // expectations.
        expect(httpServletRequest.getSession(true)).andStubReturn(session);
        replay(httpServletRequest, session);
        return httpServletRequest;
    }

    /**
     * Same as CreateHttpServletOrmap, except that the belong-to user id and the session User both
     * use 26347.
     */
    public HttpServletRequest CreateHttpServletOr(Map<String, Object> map){
        HttpServletRequest httpServletRequest = createMock(HttpServletRequest.class);
        for(String key : map.keySet()){
            expect(httpServletRequest.getParameter(key)).andReturn(map.get(key).toString());
        }
        expect(httpServletRequest.getParameter("2123")).andReturn("123");
        HttpSession session = createStrictMock(HttpSession.class);
        expect(httpServletRequest.getParameter("f_weaver_belongto_userid")).andReturn("26347");
        expect(httpServletRequest.getParameter("f_weaver_belongto_usertype")).andReturn("0");
        expect(session.getAttribute("weaver_user@bean")).andReturn(new User(26347));
        expect(httpServletRequest.getSession(true)).andStubReturn(session);
        replay(httpServletRequest, session);
        return httpServletRequest;
    }


    /**
     * Like CreateHttpServletOr, plus one expected getHeader call for each headmap entry, returning
     * that entry's value.
     */
    public HttpServletRequest CreateHttpServletworkflowtodu(Map<String, Object> map,Map<String, String> headmap){
        HttpServletRequest httpServletRequest = createMock(HttpServletRequest.class);
        for(String key : map.keySet()){
            expect(httpServletRequest.getParameter(key)).andReturn(map.get(key).toString());
        }
        for(String key : headmap.keySet()){
            expect(httpServletRequest.getHeader(key)).andReturn(headmap.get(key).toString());
        }
        expect(httpServletRequest.getParameter("2123")).andReturn("123");
        HttpSession session = createStrictMock(HttpSession.class);
        expect(httpServletRequest.getParameter("f_weaver_belongto_userid")).andReturn("26347");
        expect(httpServletRequest.getParameter("f_weaver_belongto_usertype")).andReturn("0");
        expect(session.getAttribute("weaver_user@bean")).andReturn(new User(26347));
        expect(httpServletRequest.getSession(true)).andStubReturn(session);
        replay(httpServletRequest, session);
        return httpServletRequest;
    }

    /**
     * Returns the classpath root without its last character. When a colon sits at index 2 the
     * leading slash is dropped too, so /C:/proj/classes/ becomes C:/proj/classes, while
     * /home/u/classes/ becomes /home/u/classes.
     */
    public String getUrl(){
        String value = getClass().getResource("/").getPath();
        if (value.length()>1){
            return value.substring(value.indexOf(':') == 2 ? 1 : 0, value.length() -1);
        }
        return value;
    }

    /**
     * url is appended straight to getUrl, so it should start with a separator, e.g. /data/a.json.
     * Every line, the last one included, gets a newline and is echoed to stdout. On IOException
     * the trace is printed and an empty string is returned.
     */
    public String loadjson(String url) {
        url = getUrl()+url;
        String str = "";
        try {
            File file = new File(url);
            FileReader reader = new FileReader(file);
            BufferedReader bReader = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder();
            String s = "";
            while ((s = bReader.readLine()) != null) {
                sb.append(s + "\n");
                System.out.println(s);
            }
            bReader.close();
            str = sb.toString();
            return str;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  str;
    }
}
