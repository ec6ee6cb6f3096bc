/*
 * Runs an incremental balance update as a scheduled background job over every combination of the
 * chosen books and period ids. A form calls dispatchFormJob, which packs the books and periods as
 * JSON into the job parameters. The scheduler then runs execute, which unpacks them and hands each
 * book in turn to the balance voucher service. One ProgressHandler is shared across all books: it
 * counts finished periods, turns the count into a percentage and passes the user's stop request
 * through, so the work can halt between periods as well as between books.
 */
package kd.fi.gl.business.service.balance;

import com.google.common.collect.ImmutableMap;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.logger.ExtLogFactory;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.business.vo.book.SimpleBookVO;
import kd.fi.gl.interfaces.service.balance.IBalanceVoucherService;

public class IncrementalBalanceUpdateTask extends AbstractTask {

    private static final Log LOG = ExtLogFactory.getLog(IncrementalBalanceUpdateTask.class, "IncrementalBalanceUpdateTask", () -> true);

    @Override
    public boolean isSupportReSchedule() {
        return super.isSupportReSchedule();
    }

    /**
     * Job parameter carrying the books and period ids. It crosses from the form to the task as a
     * JSON string, so both sides must use toSerializedString and fromSerializedString and keep the
     * same field layout.
     */
    public static class IncUpdBalanceParam implements Serializable {
        private static final long serialVersionUID = 1L;
        private List<SimpleBookVO> books;
        private List<Long> periodIds;

        public static IncUpdBalanceParam fromSerializedString(String serializedString) {
            return SerializationUtils.fromJsonString(serializedString, IncUpdBalanceParam.class);
        }

        public List<SimpleBookVO> getBooks() {
            return books;
        }

        public void setBooks(List<SimpleBookVO> books) {
            this.books = books;
        }

        public List<Long> getPeriodIds() {
            return periodIds;
        }

        public void setPeriodIds(List<Long> periodIds) {
            this.periodIds = periodIds;
        }

        public String toSerializedString() {
            return SerializationUtils.toJsonString(this);
        }
    }

    /**
     * Builds a realtime gl job that runs as the current user and in the current language. The
     * parameter is stored under the key IncUpdBalanceParam, which execute reads back. The job form
     * is shown on the given view and can be stopped but not sent to the background.
     */
    public static void dispatchFormJob(IncUpdBalanceParam param, IFormView view) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("gl");
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setlName(new LocaleString("IcrementalUpdateBalance"));
        jobInfo.setTaskClassname(IncrementalBalanceUpdateTask.class.getName());
        jobInfo.setParams(ImmutableMap.of(
                "IncUpdBalanceParam", param.toSerializedString()
        ));
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());

        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCanBackground(false);
        jobFormInfo.setCanStop(true);
        JobForm.dispatch(jobFormInfo, view);
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        feedbackProgress(1, "update start.", null);
        LOG.info("update start.");
        String paramStr = (String) map.get("IncUpdBalanceParam");
        IncUpdBalanceParam param = IncUpdBalanceParam.fromSerializedString(paramStr);
        // With no books or no periods nothing is updated and completion is reported at once; this
        // branch also keeps all above zero, which the percentage division in ProgressHandler
        // needs.
        if (!CollectionUtils.isEmpty(param.getBooks()) && !CollectionUtils.isEmpty(param.getPeriodIds())) {
            // Each period of each book is one unit of work, e.g. 2 books and 3 periods give all =
            // 6.
            int all = param.getBooks().size() * param.getPeriodIds().size();
            ProgressHandler progressHandler = new ProgressHandler(all);
            for (SimpleBookVO book : param.getBooks()) {
                // Stop is checked before each book; the message reports how many book-period units
                // had finished so far.
                if (isStop()) {
                    feedbackStop(progressHandler);
                    return;
                }
                // The handler is reused for every book, so its org and book type are reset here
                // for its log lines, while count keeps growing across books.
                progressHandler.setOrgId(book.getOrgId());
                progressHandler.setBookTypeId(book.getBookTypeId());
                GLServiceFactory.getService(IBalanceVoucherService.class)
                        .incrementalUpdateBalance(book.getOrgId(), book.getBookTypeId(), param.getPeriodIds(), progressHandler);
                LOG.info(String.format("update book finish %d,%d, progress %d/%d.", book.getOrgId(), book.getBookTypeId(), progressHandler.getCount(), progressHandler.getAll()));
                // Reports progress again after each book, using the same count-based percentage as
                // after each period.
                progressHandler.feedbackProgress();
            }
            if (isStop()) {
                feedbackStop(progressHandler);
                return;
            }
            feedbackProgress(100, "update finish.", null);
            LOG.info("update finish.");
        } else {
            feedbackProgress(100, "update finish.", null);
        }
    }

    /** Reports, at 100, how many book-period units had finished when the user stopped the job. */
    private void feedbackStop(ProgressHandler progressHandler) {
        String progressMsg = String.format("update stop by user, already finish %d.", progressHandler.getCount());
        feedbackProgress(100, progressMsg, null);
        LOG.info(progressMsg);
    }

    @Override
    public void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
        super.feedbackProgress(progress, desc, customData);
    }

    @Override
    public boolean isStop() {
        return super.isStop();
    }

    /**
     * Per-period callback passed to the service; it holds the running count of finished
     * book-period units for the whole run.
     */
    class ProgressHandler implements IBalanceUpdatePeriodHandler {

        private final int all;
        private int count = 0;

        private long orgId;
        private long bookTypeId;

        ProgressHandler(int all) {
            this.all = all;
        }

        public int getAll() {
            return all;
        }

        public int getCount() {
            return count;
        }

        public long getOrgId() {
            return orgId;
        }

        public void setOrgId(long orgId) {
            this.orgId = orgId;
        }

        public long getBookTypeId() {
            return bookTypeId;
        }

        public void setBookTypeId(long bookTypeId) {
            this.bookTypeId = bookTypeId;
        }

        /**
         * When the task has been asked to stop, logs the count reached, reports 100 with that
         * count and returns true.
         */
        @Override
        public boolean isStop(long periodId) {
            boolean stop = IncrementalBalanceUpdateTask.this.isStop();
            if (stop) {
                feedbackStop(this);
            }
            return stop;
        }

        /**
         * Counts one finished period, logs it with its book, and reports progress after each one.
         */
        @Override
        public void afterUpdate(long periodId) {
            count++;
            LOG.info(String.format("update period finish %d,%d,%d, progress %d/%d", getOrgId(), getBookTypeId(), periodId, getCount(), getAll()));
            feedbackProgress();
        }

        public void feedbackProgress() {
            // The percentage uses integer division and is clamped to 1..99, so only execute's
            // final report reaches 100; e.g. count 4 of all 6 gives 400 / 6 = 66.
            int progress = Math.max(1, Math.min(count * 100 / all, 99));
            String progressMsg = String.format("update %d/%d.", count, all);
            IncrementalBalanceUpdateTask.this.feedbackProgress(progress, progressMsg, null);
        }
    }
}
