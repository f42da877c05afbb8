/*
 * Installs workflow specifications from a cartridge zip. installWorkFlowSpecification scans the
 * zip once to find workflow folders under ewo and the process and companion files inside them. It
 * then reads every companion file to gather critical activity names into one list, and only after
 * that parses each process file. Each process element goes to constructActivityModel, which turns
 * its activities into ActivityModel objects, links them through the transitions and saves the
 * result through WorkflowUtils. Parse and save failures are logged and recorded so the remaining
 * workflows still run, and the last one recorded is rethrown as an IOException.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import oracle.communications.inventory.api.businessinteraction.ActivityModel;
import oracle.communications.inventory.api.businessinteraction.impl.WorkflowUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.DOMUtils;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.cartridge.CartridgeArchive;
import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WorkflowCartridgeHelper {
  private final static Log log = LogFactory.getLog(WorkflowCartridgeHelper.class);

  /**
   * Maps each workflow folder to its process file, keeping companion process files in a separate
   * map. Companion files supply the names of critical activities. A workflow that fails does not
   * stop the others, and the failure is thrown once all of them were tried.
   */
  public static void installWorkFlowSpecification(String cartridgePath) throws IOException {
    // ewo folder should be placed in the cartridge zip
    Map<String, String> ewoProcessMap = new HashMap<String, String>();
    // Both maps are keyed by workflow folder name; when one folder holds several matching files,
    // the one met last in the zip wins because put overwrites.
    Map<String, String> ewoCompanionMap = new HashMap<String, String>();
    // Set as soon as any entry path begins with ewo/, even when that entry is only the bare ewo
    // folder.
    boolean doesWorkflowExists = false;
    PersistenceHelper.makeTransactionManager().flush();
    ZipInputStream in = null;
    try {
      in = new ZipInputStream(new FileInputStream(cartridgePath));
      ZipEntry ze;
      // Zip entry names use '/'; backslashes are normalized to it.
      String fileSeperator = "/";
      while ((ze = in.getNextEntry()) != null) {
        // A nameless entry keeps the empty path, fails every ewo test below and is skipped.
        String filepath = "";
        if (ze.getName() != null)
          filepath = ze.getName().replace("\\", fileSeperator);

        if (filepath.startsWith("ewo" + fileSeperator)) {
          doesWorkflowExists = true;
          if (!(filepath.equals("ewo" + fileSeperator))) {
            String ewoNamePath = filepath;// .. ex ewo/AddNewServicetest
            // Adding 4 skips the characters of "ewo/"; for "ewo/AddNewServicetest/process/x.xml"
            // beginIndex is 4 and endIndex is 21, giving "AddNewServicetest".
            int beginIndex = ewoNamePath.indexOf("ewo" + fileSeperator)
                + 4;
            int endIndex = ewoNamePath.indexOf(fileSeperator,
                beginIndex);
            // A file lying directly under ewo has no second slash, so endIndex is -1 and no folder
            // is registered.
            if (endIndex >= 0 && endIndex <= ewoNamePath.length()) {
              // put this workflow to the hashmap - setting to null for
              // now
              String ewoName = ewoNamePath.substring(beginIndex,
                  endIndex);
              // The containsKey check stops later entries of the same folder from resetting an
              // already found process file name back to null.
              if (!ewoProcessMap.containsKey(ewoName)) {
                ewoProcessMap.put(ewoName, null);
              }
            }
          }
        }
        // Only file entries under ewo are process files; folder entries name no file.
        if (ze.isDirectory() || !filepath.startsWith("ewo" + fileSeperator))
          continue;
        // get the process folder
        if (filepath.contains(fileSeperator + "process" + fileSeperator) && !filepath.contains("companion")) {
          // ex.. //,AddNewServicetest,process,
          // addnewservicetest_view.xml
          String processFilePath = filepath;
          StringTokenizer tokenizer = new StringTokenizer(
              processFilePath, fileSeperator);
          // Splitting on '/' turns "ewo/AddNewServicetest/process/a.xml" into four tokens; the
          // first ("ewo") and third ("process") are dropped, so only the second and fourth
          // segments are used.
          tokenizer.nextToken();
          String workFlowName = tokenizer.nextToken();
          tokenizer.nextToken();
          String processFileName = tokenizer.nextToken();
          ewoProcessMap.put(workFlowName, processFileName);
        }
        else if (filepath.contains(fileSeperator + "process" + fileSeperator) && filepath.contains("companion")) {
          // //,AddNewServicetest,process,
          // addnewservicetest_view.xml
          String processFilePath = filepath;
          StringTokenizer tokenizer = new StringTokenizer(
              processFilePath, fileSeperator);
          // Same token layout as the process branch; the file name is stored as this workflow's
          // companion.
          tokenizer.nextToken();
          String workFlowName = tokenizer.nextToken();
          tokenizer.nextToken();
          String processFileName = tokenizer.nextToken();
          ewoCompanionMap.put(workFlowName, processFileName);
        }
      }
    } catch (Exception ex) {
      // A failure ends the scan, and nothing is installed from a partial scan.
      log.error("", ex);
      // The no-argument constructor leaves the message empty; the scan error is reachable only
      // through getCause.
      IOException iox = new IOException();
      iox.initCause(ex);
      throw iox;
    } finally {
      if (in != null) {
        // A failure while closing is swallowed so it cannot replace the scan result or the
        // exception already being thrown.
        try {
          in.close();
        } catch (IOException e) {
        }
      }
    }

    // With no ewo entry at all, nothing is parsed and the method returns normally.
    if (!doesWorkflowExists) {
      if (log.isDebugEnabled()) {
        log.debug("", "There is no workflow available in the cartridge. So returning...");
      }
      return;
    } else {
      // iterate thru the map and create entries in the base product
      // location
      if (log.isDebugEnabled()) {
        log.debug("", "Workflow exists and it has the following workflow definitions");
        log.debug("", ewoProcessMap.toString());
      }
    }
    Exception failure = null;
    try {
      // Filled from every companion file before any process file is read, so
      // constructActivityModel sees the full list. Because one list serves all workflows, a name
      // marked critical in any companion file is treated as critical in every workflow that has an
      // activity of that name.
      List<String> companion = new ArrayList<String>();
      Iterator<String> c_iterator = ewoCompanionMap.keySet().iterator();
      while (c_iterator.hasNext()) {
        String c_workflowName = c_iterator.next();
        String c_processFileName = ewoCompanionMap.get(c_workflowName);
        if (log.isDebugEnabled()) {
          log.debug("", "Processing content for Workflow ::" + c_workflowName + " Process ::" + c_processFileName);
        }
        List<String> c_path = new ArrayList<String>();
        // The forward-slash form is tried first.
        String c_workflowPath = "ewo/" + c_workflowName + "/process/"
            + c_processFileName;// ..
                                // ex:
                                // ewo/AddNewServicetest/process/addnewservicetest.xml
        c_path.add(c_workflowPath);
        if (log.isDebugEnabled()) {
          log.debug("", "Looking to read the content from :" + c_workflowPath);
        }
        CartridgeArchive c_archive = new CartridgeArchive(
            new File(cartridgePath));
        ContentLocation c_location = c_archive.read(c_path);

        // If the slash form is not found, the same path is retried with backslashes, for archives
        // whose entry names were stored with '\'.
        if (c_location == null) { // if using linux ..
          c_path = new ArrayList<String>();
          String c_workflowPath_linux = new StringBuilder().append("ewo\\").append(c_workflowName).append("\\")
              .append("process").append("\\").append(c_processFileName).toString();
          c_path.add(c_workflowPath_linux);
          if (log.isDebugEnabled()) {
            log.debug("", "Linux - Looking to read the content from :" + c_workflowPath_linux);
          }
          c_archive = new CartridgeArchive(new File(cartridgePath));
          c_location = c_archive.read(c_path);
        }

        InputStream c_is = null;
        // When neither form is found, this companion file is skipped and no failure is recorded.
        if (c_location == null) {
          if (log.isDebugEnabled()) {
            log.debug("", "Content is NULL. So may be wrong cartrige..");
          }
          continue;
        }

        c_is = c_location.getContent();
        DocumentBuilder db = null;
        try {
          db = DOMUtils.getDocumentBuilderFactoryInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
          log.error("", e);
        }

        // Getting the xml doc of process
        Document doc = null;
        try {
          doc = db.parse(c_is);
          doc.getDocumentElement().normalize();

          // Each CriticalActivity adds the text of its first Activity descendant; one without an
          // Activity adds nothing, and repeated names are added again.
          NodeList nList = doc.getElementsByTagName("CriticalActivity");
          String x = null;

          for (int i = 0; nList != null && i < nList.getLength(); i++) {
            Node nd = nList.item(i);
            NodeList activityNode = ((Element) nd).getElementsByTagName("Activity");
            if (activityNode != null && activityNode.getLength() > 0) {
              x = Utils.getCharacterDataFromElement((Element) activityNode.item(0));
              companion.add(x);
            }
          }
        } catch (IOException e) {
          log.error("", e);
          // The failure is recorded and the loop moves on to the next companion file.
          failure = e;
        } catch (SAXException e) {
          log.error("", e);
          failure = e;
        } finally {
          // Closing in finally releases the stream whether or not parsing succeeded.
          c_is.close();
        }

      }
      // A workflow folder that never got a process file still maps to null here, so its path ends
      // in "null".
      Iterator<String> iterator = ewoProcessMap.keySet().iterator();
      while (iterator.hasNext()) {
        String workflowName = iterator.next();
        String processFileName = ewoProcessMap.get(workflowName);
        if (log.isDebugEnabled()) {
          log.debug("", "Processing content for Workflow ::" + workflowName + " Process ::" + processFileName);
        }
        List<String> path = new ArrayList<String>();
        String workflowPath = "ewo/" + workflowName + "/process/"
            + processFileName;// .. ex:
                              // ewo/AddNewServicetest/process/addnewservicetest.xml
        path.add(workflowPath);
        if (log.isDebugEnabled()) {
          log.debug("", "Looking to read the content from :" + workflowPath);
        }
        CartridgeArchive archive = new CartridgeArchive(new File(cartridgePath));
        ContentLocation location = archive.read(path);

        if (location == null) { // if using linux ..
          path = new ArrayList<String>();
          String workflowPath_linux = new StringBuilder().append("ewo\\").append(workflowName).append("\\")
              .append("process").append("\\").append(processFileName).toString();
          path.add(workflowPath_linux);
          if (log.isDebugEnabled()) {
            log.debug("", "Linux - Looking to read the content from :" + workflowPath_linux);
          }
          archive = new CartridgeArchive(new File(cartridgePath));
          location = archive.read(path);
        }

        InputStream is = null;
        if (location == null) {
          if (log.isDebugEnabled()) {
            log.debug("", "Content is NULL. So may be wrong cartrige..");
          }
          continue;
        }
        is = location.getContent();
        DocumentBuilder db = null;
        try {
          db = DOMUtils.getDocumentBuilderFactoryInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
          log.error("", e);
        }

        // Getting the xml doc of process
        Document doc = null;
        try {
          doc = db.parse(is);
          // normalize merges adjacent text nodes so later text reads return whole values.
          doc.getDocumentElement().normalize();

          // Each process element becomes its own specification, named by its name attribute and
          // not by the folder name.
          NodeList nList = doc.getElementsByTagName("process");

          for (int i = 0; i < nList.getLength(); i++) {
            Element viewNode = (Element) nList.item(i);
            constructActivityModel(viewNode, archive, workflowName, companion);
          }
        } catch (IOException e) {
          log.error("", e);
          failure = e;
        } catch (SAXException e) {
          log.error("", e);
          failure = e;
        } catch (Exception e) {
          // A workflow that fails to build or save leaves the remaining ones to install.
          log.error("", e);
          failure = e;
        } finally {
          is.close();
        }
      }
    } catch (Exception ex) {
      log.error("", ex);
      failure = ex;
    }
    // Earlier failures were only logged; just the last one recorded is rethrown.
    if (failure != null) {
      IOException iox = new IOException();
      iox.initCause(failure);
      throw iox;
    }

  }

  /**
   * Builds one workflow specification from a process element: activities that have a task become
   * models, transitions become predecessor links, and the model list is turned into a template and
   * saved under the process name.
   */
  private static void constructActivityModel(Element processNode, CartridgeArchive archive, String ewoName,
      List<String> companion) throws ValidationException, InstantiationException, IllegalAccessException {
    // modelMap lets transitions find models by activity name, while modelList keeps document order
    // for the template; for duplicate names the map keeps the last model but the list keeps both.
    Map<String, ActivityModel> modelMap = new HashMap<String, ActivityModel>();
    List<ActivityModel> modelList = new ArrayList<ActivityModel>();
    String workflowName = processNode.getAttribute("name");// work flow name
    if (log.isDebugEnabled())
      log.debug("", "workflowName == " + workflowName);

    // getElementsByTagName returns every descendant activity element in document order, including
    // nested ones.
    NodeList activities = processNode.getElementsByTagName("activity");
    int size = activities.getLength();
    int i = 0;

    while (i < size) {
      Element activity = (Element) activities.item(i);
      if (log.isDebugEnabled())
        log.debug("", "Activity == " + activity);
      String activityName = activity.getAttribute("name");
      // An activity without a task element gets no model, so transitions that start or end at it
      // add no link.
      NodeList taskNode = activity.getElementsByTagName("task");
      String taskName = "";
      if (taskNode.getLength() != 0) {
        taskName = Utils.getCharacterDataFromElement((Element) taskNode.item(0));
        if (log.isDebugEnabled())
          log.debug("", "Name of the Activity ==" + taskName);
        String specName = taskName;

        if (log.isDebugEnabled())
          log.debug("", "specName of the Activity ==" + specName);

        NodeList descList = activity.getElementsByTagName("description");
        String desc = "";
        if (descList.getLength() != 0) {
          desc = Utils.getCharacterDataFromElement((Element) descList.item(0));
          if (log.isDebugEnabled())
            log.debug("", "description of Activity ==" + desc);
        }

        // The id is the activity's position among all activity elements, skipped ones included:
        // for A (task), B (no task), C (task) the models get "0" and "2".
        ActivityModel model = new ActivityModel(activityName, specName, String.valueOf(i));

        // Logic to evaluate milestone and duration based on task. This
        // call will
        // get the correct value from the spec attributes
        model.setDuration(WorkflowUtils.getActivityDuration(specName));
        model.setDescription(desc);
        model.setType("activity");

        // Criticality is decided by the activity name, not the task name, matched against the
        // companion list.
        if (companion.contains(activityName)) {
          model.setIsCritical(true);
        } else {
          model.setIsCritical(false);
        }
        model.setIsMilestone(WorkflowUtils.getActivityIsMilestone(specName));
        modelMap.put(activityName, model);
        modelList.add(model);
      }
      i++;
    }

    NodeList transitions = processNode.getElementsByTagName("transition");
    size = transitions.getLength();

    int i1 = 0;

    while (i1 < size) {
      Element root = (Element) transitions.item(i1);
      if (log.isDebugEnabled()) {
        log.debug("", "----------------Tranistions ---------------- ");
      }
      NodeList fromStates = root.getElementsByTagName("from");
      Node node = null;
      NodeList activityNode = null;
      String predecessor = "";
      // Each from element overwrites predecessor, so with several from elements only the last
      // one's first activity becomes the link source.
      for (int n = 0; n < fromStates.getLength(); n++) {
        node = fromStates.item(n);
        activityNode = ((Element) node).getElementsByTagName("activity");
        predecessor = Utils.getCharacterDataFromElement((Element) activityNode.item(0));
        if (predecessor != null && !"".equals(predecessor)) {
          if (log.isDebugEnabled())
            log.debug("", "From Value " + predecessor);
        }
      }

      NodeList toStates = root.getElementsByTagName("to");

      // Only the first to element of a transition is read.
      node = toStates.item(0);
      String value = Utils.getChildNodeTextValue((Element) node);
      // Transitions into "End" or with an empty target add no link. A predecessor or a target
      // missing from the map (an activity without a task) adds no link either.
      if (value != null && !"".equals(value) && !"End".equals(value)) {
        if (log.isDebugEnabled())
          log.debug("", "To Value " + value);
        ActivityModel model = modelMap.get(value);
        // Both ends must have a model; for a transition from "A" to "C" where both have tasks, C
        // gets A as predecessor.
        if (model != null && modelMap.get(predecessor) != null)
          model.addPredecessor(modelMap.get(predecessor));
      }
      i1++;
    }
    // Saved once, after every link has been set on the models in modelList.
    WorkflowUtils.createOrUpdateWorkflowSpecification(workflowName, WorkflowUtils.generateTemplate(modelList));
  }

  /**
   * Reads the task view file of a task and returns the second dot-separated field of the element
   * attribute of a viewNode nested directly inside a viewNode whose element is "activity". On any
   * error it logs and returns the value found so far, or null.
   */
  private static String readActivityDetails(String taskName, CartridgeArchive archive, String ewoName) {
    String specFullName;
    DocumentBuilder db = null;
    String specName = null;
    try {
      db = DOMUtils.getDocumentBuilderFactoryInstance().newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      log.error("", e);
    }

    List<String> path = new ArrayList<String>();
    // File.separator gives '\' on Windows and '/' elsewhere, unlike the fixed separators used in
    // installWorkFlowSpecification.
    String viewPath = "ewo" + File.separator + ewoName + File.separator + "task" + File.separator + taskName
        + "_view.xml";// ..
                      // ex
                      // ewo\AddNewServicetest\task\addnewservicetask_view.xml
    if (log.isDebugEnabled()) {
      log.debug("", "Looking to read the content from :" + viewPath);
    }
    path.add(viewPath);
    ContentLocation taskLocation = null;
    try {
      // After a read error taskLocation stays null; the parse below then throws, is caught, and
      // null is returned.
      taskLocation = archive.read(path);
    } catch (IOException e) {
      log.error("", e);
    }
    // read the stream
    Document doc = null;
    try {
      doc = db.parse(taskLocation.getContent());
      NodeList viewNodes = doc.getElementsByTagName("viewNode");
      for (int i = 0; i < viewNodes.getLength(); i++) {
        Element viewNode = (Element) viewNodes.item(i);
        String elementName = viewNode.getAttribute("element");
        if (elementName.equals("activity")) {
          NodeList activityNodes = viewNode.getChildNodes();
          for (int j = 0; j < activityNodes.getLength(); j++) {
            Object activityNode = activityNodes.item(j);
            // Only direct child viewNode elements are checked, and when there are several the last
            // one decides the result.
            if (activityNode instanceof Element && ((Element) activityNode).getNodeName().equals("viewNode")) {
              String elementAttribute = ((Element) activityNode).getAttribute("element");
              specFullName = elementAttribute;
              // Specification name is always the second field as
              // noted from
              // the xml file
              specName = specFullName.split("\\.")[1];
            }
          }
        }
      }
    } catch (Exception e) {
      log.error("", e);
    }
    return specName;
  }
}
