/*
 * Loads check plugins from jar files at startup and runs them on request by check code. init()
 * scans the directory given by check.jarPath, loads from each jar the class named after the jar
 * file under a fixed package, and registers it under the checkCode of its
 * CheckPluginToJarAnnotation. findCheckJarsByCheckCode() tells whether a code has a plugin, and
 * startCheckWithJarByRequestParam() turns the registered class into a Class once, invokes its
 * check methods reflectively and converts the plugin result into an ItemCheckResult. The
 * registries are static, so init() must have run before the static methods find anything.
 */
package cn.rensatro.swap.sdk.validator.common.checkjar;

import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckSuccessInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.pluginserver.annoction.CheckPluginToJarAnnotation;
import cn.rensatro.swap.sdk.validator.pluginserver.vo.CheckPlugRequestVo;
import cn.rensatro.swap.sdk.validator.pluginserver.vo.ItemCheckWithJarResult;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javassist.ClassPool;
import javassist.CtClass;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Component
public  class CheckPlugWithJarConfiguration {



    private static final Logger log = LoggerFactory.getLogger(CheckPlugWithJarConfiguration.class);

    //插件jar包存储地址
    @Value("${check.jarPath:null}")
    String jarPath;

   /**
    * Class descriptions keyed by check code, filled only by init(); a later jar with the same code
    * replaces the earlier one.
    */
   private  static Map<String, CtClass> checkPlugJars = new HashMap<>();

   /**
    * Loaded classes keyed by check code, filled lazily under the class lock, so each code's
    * CtClass is converted at most once and later calls reuse the same Class.
    */
   private static Map<String, Class<?>> checkPlugClasses = new HashMap<>();


    @PostConstruct
    public void  init(){
        // listFiles() gives null when the path is not a readable directory; ObjectUtils.isEmpty
        // treats both null and an empty array as empty, so startup only logs and leaves the
        // registry empty.
        File file = new File(jarPath);
        File[] files = file.listFiles();
        if (ObjectUtils.isEmpty(files)){
            log.info("初次加载插件暂时为空");
            return;
        }



        // Each jar has its own try. A jar that fails to load, or lacks the annotation, is skipped
        // and the jars after it are still loaded.
        for (File jarFile:files ) {
            try {
                String path = jarFile.getPath();
                System.out.println("当前解析jar路径"+path);
                // Adding the jar to the shared default ClassPool is what lets getCtClass below
                // find the class, and classes from earlier jars stay visible in that pool.
                ClassPool.getDefault().insertClassPath(path);
                // 按照包名和jar文件名获取插件类
                CtClass ctClass = ClassPool.getDefault().getCtClass("cn.rensatro.validator." + jarFile.getName().replace(".jar", ""));
                Object annotationValue = ctClass.getAnnotation(CheckPluginToJarAnnotation.class);
                log.info("加载插件注解后结果对象:{}",annotationValue);
                CheckPluginToJarAnnotation pluginAnnotation = (CheckPluginToJarAnnotation)annotationValue;
                log.info("加载插件注解后结果信息:{}",pluginAnnotation);


                log.info("加载插件注解code:{}",pluginAnnotation.checkCode());
                checkPlugJars.put(pluginAnnotation.checkCode(), ctClass);

            }catch (Exception  e){
                e.printStackTrace();
            }
        }


        // The count of files scanned can exceed the count registered, because failed jars are
        // skipped and repeated codes overwrite each other.
        log.info("插件加载器执行完毕,共计扫描插件:{}条->真正{}条加载入插件容器中",files.length,checkPlugJars.size());

    }



    /**
     * 根据检测编码判断是否存在对应插件
     */
    public static Boolean   findCheckJarsByCheckCode(String checkCode){
        // Never returns null: false when no jar registered the code, true otherwise.
        CtClass ctClass = checkPlugJars.get(checkCode);
        if (ObjectUtils.isEmpty(ctClass)){
            return false;
        }
        return true;
    }



    /**
     * 根据检测编码执行对应插件的检测
     */
    public static ItemCheckResult startCheckWithJarByRequestParam(CheckPlugRequestVo checkPlugRequestVo){
        ItemCheckResult itemCheckResult = new ItemCheckResult();
        try{
            CtClass ctClass = null;
            Class<?> pluginClass = null;
            // The lock keeps two tasks from converting the same CtClass at once, and since the
            // class map is a plain HashMap its reads and writes all stay inside this block.
            synchronized(CheckPlugWithJarConfiguration.class){
                ctClass = checkPlugJars.get(checkPlugRequestVo.getCheckCode());
                log.info("获取类对象:{}",ctClass);
                if (!checkPlugClasses.containsKey(checkPlugRequestVo.getCheckCode())){
                    pluginClass = ctClass.toClass();
                    checkPlugClasses.put(checkPlugRequestVo.getCheckCode(),pluginClass);
                }else {
                    pluginClass = checkPlugClasses.get(checkPlugRequestVo.getCheckCode());
                }
            }

            // Every declared method named check is invoked, in the order reflection returns them;
            // if there are several, the last one's result overwrites the fields set by the earlier
            // ones.
            Method[] declaredMethods = pluginClass.getDeclaredMethods();

            for (Method method : declaredMethods) {
                log.info("插件方法比对,当前插件加载方法为:{}",method);
                if (method.getName().equals("check")){
                    log.info("获取执行方法:{}",method);

                    // Each call creates a fresh plugin instance through its no-argument
                    // constructor and passes the request as the only argument.
                    ItemCheckWithJarResult itemCheckWithJarResult = (ItemCheckWithJarResult) method.invoke(pluginClass.newInstance(), checkPlugRequestVo);

                    log.info("获取插件执行结果:{}",itemCheckWithJarResult);

                    // Properties with matching names and types are copied, and nature and the info
                    // lists are then rebuilt by hand, mapping each nature through its code to the
                    // local Nature.
                    BeanUtils.copyProperties(itemCheckWithJarResult,itemCheckResult);
                    itemCheckResult.setNature(Nature.getByCode(itemCheckWithJarResult.getNature().getCode()));

                    // Any infos copied above are cleared first, so an empty or absent plugin info
                    // list ends as an empty fail list.
                    itemCheckResult.setInfos(null);
                    List<CheckFailInfo> checkFailInfoList = new LinkedList<>();
                    List<CheckSuccessInfo> checkSuccessInfos =new LinkedList<>();
                    if (!CollectionUtils.isEmpty(itemCheckWithJarResult.getInfos())) {
                        itemCheckWithJarResult.getInfos().forEach(item->{
                            CheckFailInfo checkFailInfo = new CheckFailInfo(item.getArchivalId(),item.getTitle(),item.getMsg(),
                                    Nature.getByCode(item.getNature().getCode()),item.getItemCode());
                            checkFailInfoList.add(checkFailInfo);
                        });
                    }

                    itemCheckWithJarResult.getSuccesses().forEach(item->{
                        CheckSuccessInfo checkSuccessInfo = new CheckSuccessInfo(item.getArchivalId(),item.getTitle(),item.getMsg(),
                                Nature.getByCode(item.getNature().getCode()),item.getItemCode());
                        checkSuccessInfos.add(checkSuccessInfo);
                    });
                    itemCheckResult.setInfos(checkFailInfoList);
                    itemCheckResult.setSuccesses(checkSuccessInfos);
                    log.info("复制数据成功~返回");
                }
            }

        }catch (Exception e){
            // Errors are logged and rethrown, so the calling task records the item as failed
            // rather than passing a half-filled result.
            log.error("根据检测编码:{},执行检测业务失败,异常信息为:{}",checkPlugRequestVo.getCheckCode(),e.getMessage());
            e.printStackTrace();
            throw new IllegalStateException("插件检测执行失败:" + checkPlugRequestVo.getCheckCode(), e);
        }

        // If the plugin class has no method named check, the result is returned with nothing
        // filled in.
        return itemCheckResult;
    }



}
